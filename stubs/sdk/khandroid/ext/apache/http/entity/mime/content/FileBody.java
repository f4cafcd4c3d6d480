// Stand-in for khandroid's FileBody: httpmime's FileBody.
package khandroid.ext.apache.http.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
