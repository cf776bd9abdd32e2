// Stand-in for the TikTok share SDK (not served), under the names its callers use: the share format.
package B5

enum class a_2 {
  DEFAULT,
  GREEN_SCREEN,
}
