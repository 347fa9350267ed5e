/*
 * Adds nothing to FileProvider; gives it a separate class name.
 */
package melriren.anime.tattoos;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
