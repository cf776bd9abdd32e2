// Stand-in for the TikTok share SDK (not served), under the names its callers use: the media to
// share, as content URI strings.
package D5

class b_2(val mediaType: B5.b_2, val mediaPaths: ArrayList<String>)
