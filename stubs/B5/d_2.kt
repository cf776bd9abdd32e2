// Stand-in for the TikTok share SDK (not served), under the names its callers use: a share request.
package B5

class d_2(
    val clientKey: String,
    val mediaContent: D5.b_2,
    val shareFormat: a_2,
    val packageName: String,
    val resultActivityFullPath: String,
)
