package au.com.weltetro.android;

import androidx.core.content.FileProvider;

/**
 * Subclass of androidx FileProvider that adds no behaviour of its own.
 */
public class GenericFileProvider extends FileProvider {

}
