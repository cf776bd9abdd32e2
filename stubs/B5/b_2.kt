// Stand-in for the TikTok share SDK (not served), under the names its callers use: the media type.
package B5

enum class b_2 {
  IMAGE,
  VIDEO,
}
