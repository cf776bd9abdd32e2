/*
 * One method; an implementer returns the authority as a plain string.
 */
package fileprovider

/**
 * An Application that names the authority of the FileProvider that its shared files go through.
 */
interface FileProviderApplication {
  fun getFileProviderAuthority(): String
}
