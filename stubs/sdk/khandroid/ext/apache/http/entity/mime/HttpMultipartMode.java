// Stand-in for khandroid's HttpMultipartMode: MultipartEntity maps it to httpmime's mode of the same name.
package khandroid.ext.apache.http.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE
}
