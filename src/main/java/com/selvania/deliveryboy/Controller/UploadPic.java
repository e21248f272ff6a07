/*
 * Uploads an image to a fixed URL as a multipart HTTP POST using Apache HttpClient. The
 * constructor fixes the target URL and document label. Either uploadUserPhoto overload builds the
 * request and runs it synchronously, and a private response handler stores the reply body in the
 * response field. Both overloads return null, so the server's reply is read afterwards through
 * getResponse. On any exception the error is logged and response keeps its earlier value, which is
 * null on a fresh instance.
 */
package com.selvania.deliveryboy.Controller;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UploadPic {
    private HttpClient mHttpClient;
    private String URL;
    /**
     * Written only by PhotoUploadResponseHandler; keeps the body of the latest response until
     * another upload replaces it.
     */
    public String response=null;
    String docName,extension;

    public UploadPic(String URL, String docName, String extension){
        // Pins the protocol to HTTP/1.1 for every request this client sends.
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        mHttpClient = new DefaultHttpClient(params);
        this.URL = URL;
        this.docName = docName;
        this.extension = extension;
    }

    public String getResponse(){
        return response;
    }

    /**
     * Sends the file as a single part named "file"; docName is not sent in this form.
     */
    public String uploadUserPhoto(File file)
    {
        try
        {
            HttpPost postRequest = new HttpPost(URL);
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entityBuilder.addPart("file",new FileBody(file));
            postRequest.setEntity(entityBuilder.build());
            mHttpClient.execute(postRequest, new PhotoUploadResponseHandler());

        }catch(Exception e)
        {
            Log.e(UploadPic.class.getName(), e.getLocalizedMessage(), e);
        }
        return null;
    }
    public String uploadUserPhoto(InputStream inputStream)
    {
        try
        {
            HttpPost postRequest = new HttpPost(URL);
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Reads the whole stream into memory before building the entity; the stream is not
            // closed here, so the caller keeps ownership of it.
            byte[] data = readBytes(inputStream);
            // The part is always named image.png, whatever the real content, and docName goes
            // alongside as the profile[label] text part.
            entityBuilder.addPart("profile[avatar]", new InputStreamBody(new ByteArrayInputStream(data), "image.png"));
            entityBuilder.addPart("profile[label]", new StringBody(docName));
            postRequest.setEntity(entityBuilder.build());
            mHttpClient.execute(postRequest, new PhotoUploadResponseHandler());

        }catch(Exception e)
        {
            Log.e(UploadPic.class.getName(), e.getLocalizedMessage(), e);
        }
        return null;
    }

    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Each read returns at most 1024 bytes and gives -1 at end of stream; a 2500-byte stream
        // would typically take three reads, of 1024, 1024 and 452 bytes.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }
    private class PhotoUploadResponseHandler implements ResponseHandler<Object> {
        @Override
        public Object handleResponse(HttpResponse response)
                throws IOException {
            // Reads the whole entity as a string and hands it to the outer instance; the null
            // returned is not used by either caller of execute.
            HttpEntity r_entity = response.getEntity();
            String responseString = EntityUtils.toString(r_entity);
            UploadPic.this.response=responseString;
            return null;
        }

    }
}
