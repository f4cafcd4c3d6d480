// Stand-in for khandroid's MultipartEntity: httpmime's, so a real multipart body is sent.
package khandroid.ext.apache.http.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity(HttpMultipartMode mode) {
        super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
    }
}
