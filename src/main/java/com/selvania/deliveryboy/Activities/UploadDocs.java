/*
 * Lets a rider view and upload four document images: driving licence, aadhar card, registration
 * certificate and account details. On start getDocuments loads the images already stored, and
 * setUrlContent shows each one and relabels its upload link as "edit". Tapping an upload link
 * opens showUploadDialog, which starts either a gallery picker or the camera for a result, using a
 * request code specific to both the document and the source. onActivityResult maps that code back
 * to a document label, and uploadPic hands an image stream to MyImageUpload, whose result updates
 * the matching URL field and image. For camera shots, createImageFile records the target path in
 * mCurrentPhotoPath, which onSaveInstanceState and onCreate carry across activity recreation.
 */
package com.selvania.deliveryboy.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.UploadPic;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as both the click and the long-click listener for its own views, so onClick and
 * onLongClick dispatch on the view ID.
 */
public class UploadDocs extends RuntimePermissionActivity implements View.OnClickListener, View.OnLongClickListener {
    private TextView accountDetailsTv;
    private TextView uploadAccountDetails;
    private TextView aadharCardTv;
    private TextView drivingLicenceTv;
    private TextView rcTv;
    private TextView uploadAadhar;
    private TextView uploadDl;
    private TextView uploadRc;
    private TextView dlMaxSize;
    private TextView aadharMaxSize;
    private TextView rcMaxSize;
    private TextView adMaxSize;
    private ImageView dlImage;
    private ImageView aadharImage;
    private ImageView rcImage;
    private ImageView adImage;
    private Button submitButton;
    private Toolbar toolbar;
    private SessionManager sessionManager;
    /**
     * Passed unchanged to every UploadPic in doInBackground; nothing in this class assigns it
     * again.
     */
    String extension = "";
    /**
     * Each of these four URLs holds the last known https image address for its document, with the
     * query string removed. It stays empty until getDocuments or an upload fills it, and onClick
     * passes it as-is to ImageActivity.
     */
    private String dlUrl = "";
    private String aadharCardUrl = "";
    private String rcUrl = "";
    private String accountDetailsUrl = "";
    /**
     * Read from the starting Intent in onCreate. A missing extra leaves it null, which
     * TextUtils.isEmpty in onClick treats like an empty string.
     */
    String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_docs);
        sessionManager = new SessionManager(this);
        // The camera may outlive this activity: the path of the file it writes to is kept.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        // Runs before setStaticText, setupToolbar and getDocuments, which all read their text from
        // AppController.getLanguageHashMap.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());
        // Must come before setStaticText and getDocuments, because both use the view fields that
        // init assigns.
        init();
        setupToolbar();
        setStaticText();
        // Returns at once; the stored documents appear later, when the Retrofit callback runs.
        getDocuments();
        Intent intent = getIntent();
        if (intent != null)
            reason = intent.getStringExtra("reason");
    }

    /**
     * All four size labels share one key, and so do all four upload labels. setUrlContent later
     * replaces an upload label with "edit".
     */
    private void setStaticText() {
        drivingLicenceTv.setText(AppController.getLanguageHashMap().get("Driving_Licence"));
        aadharCardTv.setText(AppController.getLanguageHashMap().get("Aadhar_Card"));
        rcTv.setText(AppController.getLanguageHashMap().get("rc"));
        accountDetailsTv.setText(AppController.getLanguageHashMap().get("account_details"));
        dlMaxSize.setText(AppController.getLanguageHashMap().get("Photo_Size"));
        aadharMaxSize.setText(AppController.getLanguageHashMap().get("Photo_Size"));
        rcMaxSize.setText(AppController.getLanguageHashMap().get("Photo_Size"));
        adMaxSize.setText(AppController.getLanguageHashMap().get("Photo_Size"));
        uploadDl.setText(AppController.getLanguageHashMap().get("Upload"));
        uploadAadhar.setText(AppController.getLanguageHashMap().get("Upload"));
        uploadRc.setText(AppController.getLanguageHashMap().get("Upload"));
        uploadAccountDetails.setText(AppController.getLanguageHashMap().get("Upload"));
        submitButton.setText(AppController.getLanguageHashMap().get("Submit_Button"));
    }

    /**
     * Fetches the documents already stored and shows each one with an "edit" label. The dialog is
     * dismissed on success, on a JSON error, on a null body and on failure.
     */
    private void getDocuments() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Call<String> call = new Urls().service.getDocumentsJSON(sessionManager.getSessionId());
        // On Android, Retrofit delivers these callbacks on the main thread, so the fields and
        // views can be updated directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit leaves body() null for a non-2xx response, so that case only closes the
                // dialog.
                if (response.body() != null) {
                    try {
                        JSONObject jo = new JSONObject(response.body());
                        // If "profile" is absent or JSON null, no view changes and the dialog is
                        // still dismissed below.
                        if (jo.has("profile") && !jo.isNull("profile")) {
                            JSONArray jsonArray = jo.getJSONArray("profile");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Labels are compared ignoring case and unknown labels are
                                // skipped. If a label appears twice, the later entry wins. A
                                // missing "label" or "avatar_url" throws and ends the loop early,
                                // so later entries are not shown.
                                if (jsonObject.getString("label").equalsIgnoreCase("aadhar_card")) {
                                    aadharCardUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                                    setUrlContent(uploadAadhar, aadharImage, aadharCardUrl);
                                } else if (jsonObject.getString("label").equalsIgnoreCase("driving_licence")) {
                                    dlUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                                    setUrlContent(uploadDl, dlImage, dlUrl);
                                } else if (jsonObject.getString("label").equalsIgnoreCase("registration_certificate")) {
                                    rcUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                                    setUrlContent(uploadRc, rcImage, rcUrl);
                                } else if (jsonObject.getString("label").equalsIgnoreCase("account_details")) {
                                    accountDetailsUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                                    setUrlContent(uploadAccountDetails, adImage, accountDetailsUrl);
                                }
                            }
                        }
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Each document image gets both a tap handler, which views the image, and a long-press
     * handler, which re-uploads it.
     */
    private void init() {
        drivingLicenceTv = (TextView) findViewById(R.id.driver_licence_text);
        aadharCardTv = (TextView) findViewById(R.id.aadhar_card_text);
        rcTv = (TextView) findViewById(R.id.rc_text);
        accountDetailsTv = (TextView) findViewById(R.id.account_text);
        uploadAadhar = (TextView) findViewById(R.id.upload_aadhar);
        uploadDl = (TextView) findViewById(R.id.upload_dl);
        uploadRc = (TextView) findViewById(R.id.upload_rc);
        uploadAccountDetails = (TextView) findViewById(R.id.upload_ad);
        submitButton = (Button) findViewById(R.id.submit_button);
        dlImage = (ImageView) findViewById(R.id.dl_image);
        aadharImage = (ImageView) findViewById(R.id.aadhar_image);
        rcImage = (ImageView) findViewById(R.id.rc_image);
        adImage = (ImageView) findViewById(R.id.ad_image);
        dlMaxSize = (TextView) findViewById(R.id.dl_max_size);
        aadharMaxSize = (TextView) findViewById(R.id.aadhar_max_size);
        rcMaxSize = (TextView) findViewById(R.id.rc_max_size);
        adMaxSize = (TextView) findViewById(R.id.ad_max_size);
        uploadAadhar.setOnClickListener(this);
        uploadDl.setOnClickListener(this);
        uploadRc.setOnClickListener(this);
        uploadAccountDetails.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dlImage.setOnClickListener(this);
        aadharImage.setOnClickListener(this);
        rcImage.setOnClickListener(this);
        adImage.setOnClickListener(this);
        dlImage.setOnLongClickListener(this);
        aadharImage.setOnLongClickListener(this);
        rcImage.setOnLongClickListener(this);
        adImage.setOnLongClickListener(this);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Upload_Documents"));
        toolbar.setTitleTextColor(Color.WHITE);
        // Makes the toolbar the action bar, so selecting its items reaches onOptionsItemSelected.
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View v) {
        // Upload links open the source dialog with their document's UPLOAD_* code. Images open the
        // URL last stored for that document.
        switch (v.getId()) {
            case R.id.upload_dl:
                showUploadDialog(Constants.UPLOAD_DRLL);
                break;
            case R.id.upload_aadhar:
                showUploadDialog(Constants.UPLOAD_ADH);
                break;
            case R.id.upload_rc:
                showUploadDialog(Constants.UPLOAD_RC);
                break;
            case R.id.upload_ad:
                showUploadDialog(Constants.UPLOAD_AD);
                break;
            case R.id.submit_button:
                // Without a reason extra, Submit goes on to TermConditions. With one, it only
                // closes this screen.
                if (TextUtils.isEmpty(reason)) {
                    Intent termIntent = new Intent(this, TermConditions.class);
                    startActivity(termIntent);
                }
                // Runs in both cases, so this screen never stays on the back stack after Submit.
                finish();
                break;
            case R.id.dl_image:
                showImage(dlUrl);
                break;
            case R.id.aadhar_image:
                showImage(aadharCardUrl);
                break;
            case R.id.rc_image:
                showImage(rcUrl);
                break;
            case R.id.ad_image:
                showImage(accountDetailsUrl);
                break;
        }
    }

    /**
     * Forwards the URL under the "imageUrl" extra; this screen does nothing else with it.
     */
    private void showImage(String url) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("imageUrl", url);
        startActivity(intent);
    }

    /**
     * requestCode is one of the UPLOAD_* constants. The gallery reuses it, while the camera
     * switches to the matching CAMERA_* code, so onActivityResult can tell which source was used.
     */
    public void showUploadDialog(final int requestCode) {
        final Dialog dialog = new Dialog(UploadDocs.this);
        dialog.setContentView(R.layout.dialog_upload_docs);
        // Not cancelable, so only the close icon or one of the two choices dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        // Copies the window attributes after show() and widens them, so the dialog spans the
        // screen width while keeping its natural height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        LinearLayout galleryLayout = (LinearLayout) dialog.findViewById(R.id.choose_gallery);
        LinearLayout cameraLayout = (LinearLayout) dialog.findViewById(R.id.choose_camera);
        TextView chooseFileText = (TextView) dialog.findViewById(R.id.choose_file_text);
        TextView cameraText = (TextView) dialog.findViewById(R.id.camera_text);
        TextView galleryText = (TextView) dialog.findViewById(R.id.gallery_text);
        chooseFileText.setText(AppController.getLanguageHashMap().get("Choose_File"));
        cameraText.setText(AppController.getLanguageHashMap().get("Camera"));
        galleryText.setText(AppController.getLanguageHashMap().get("Gallery"));
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage(requestCode);
                dialog.dismiss();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code outside the four UPLOAD_* values starts nothing, but the dialog is still
                // dismissed.
                switch (requestCode) {
                    case Constants.UPLOAD_DRLL:
                        dispatchTakePictureIntent(Constants.CAMERA_DRLL);
                        break;
                    case Constants.UPLOAD_ADH:
                        dispatchTakePictureIntent(Constants.CAMERA_ADH);
                        break;
                    case Constants.UPLOAD_RC:
                        dispatchTakePictureIntent(Constants.CAMERA_RC);
                        break;
                    case Constants.UPLOAD_AD:
                        dispatchTakePictureIntent(Constants.CAMERA_AD);
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    private void uploadImage(int requestCode) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "Select Picture"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK counts. With EXTRA_OUTPUT set, some camera apps return a null Intent:
        // the photo is then read from mCurrentPhotoPath all the same.
        if (resultCode == Activity.RESULT_OK) {
            // This is null for camera results that come back without an Intent; the camera
            // branches below do not use it.
            Uri selectedImage = data != null ? data.getData() : null;
            // Gallery results need a content URI; camera results are read from the file.
            if (requestCode == Constants.UPLOAD_DRLL && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                uploadPic(selectedImage, "driving_licence");
            } else if (requestCode == Constants.UPLOAD_ADH && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                uploadPic(selectedImage, "aadhar_card");
            } else if (requestCode == Constants.UPLOAD_RC && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                uploadPic(selectedImage, "registration_certificate");
            } else if (requestCode == Constants.UPLOAD_AD && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                uploadPic(selectedImage, "account_details");
            } else if (requestCode == Constants.CAMERA_ADH) {
                Log.e("camera", "upload aadhar");
                // The camera writes to mCurrentPhotoPath, which is set in createImageFile and
                // saved across activity recreation.
                uploadPic(Uri.fromFile(new File(mCurrentPhotoPath)), "aadhar_card");
            } else if (requestCode == Constants.CAMERA_DRLL) {
                Log.e("camera", "upload DL");
                uploadPic(Uri.fromFile(new File(mCurrentPhotoPath)), "driving_licence");
            } else if (requestCode == Constants.CAMERA_RC) {
                Log.e("Camera", "Upload RC");
                uploadPic(Uri.fromFile(new File(mCurrentPhotoPath)), "registration_certificate");
            } else if (requestCode == Constants.CAMERA_AD) {
                Log.e("Camera", "Upload RC");
                uploadPic(Uri.fromFile(new File(mCurrentPhotoPath)), "account_details");
            }
        }
    }

    /**
     * docName is the document label sent to the server, such as "driving_licence". It also
     * chooses which field is updated when the upload finishes. If the stream can't be opened, the
     * error is only logged and nothing is uploaded.
     */
    private void uploadPic(Uri selectedImage, String docName) {
        try {
            // The open stream is handed to MyImageUpload, which reads it on a background thread;
            // this method does not close it.
            InputStream imageStream = getContentResolver().openInputStream(selectedImage);
            new MyImageUpload(imageStream, UploadDocs.this, docName).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static task, so onPostExecute can write the outer activity's URL fields and
     * views on the main thread.
     */
    public class MyImageUpload extends AsyncTask<Void, Void, String> {
        InputStream inputStream;
        Activity activity;
        String docName;
        SessionManager sessionManager;
        ProgressDialog progressDialog;

        public MyImageUpload(InputStream iStream, Activity act, String name) {
            super();
            inputStream = iStream;
            activity = act;
            docName = name;
            sessionManager = new SessionManager(activity);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before doInBackground starts, and not cancelable, so the
            // user waits for the upload to finish.
            progressDialog = new ProgressDialog(UploadDocs.this);
            progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed first, so every outcome below, including a JSON error, closes the dialog.
            progressDialog.dismiss();
            try {
                // An empty or null response is reported as the file-size-limit message, whatever
                // the actual cause was.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(UploadDocs.this, AppController.getLanguageHashMap().get("File_Size_Limit"), Toast.LENGTH_SHORT).show();
                } else {
                JSONObject jo = new JSONObject(s);
                // A response without "rider_document" throws here and is only logged, so no field
                // or view changes.
                JSONObject jsonObject = jo.getJSONObject("rider_document");
                if (docName.equalsIgnoreCase("driving_licence")) {
                    // If avatar_url is absent or null, the previous URL for the document is kept
                    // and shown again.
                    if (jsonObject.has("avatar_url") && !jsonObject.isNull("avatar_url"))
                        dlUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                    Log.e("DLUrl", dlUrl);
                    setUrlContent(uploadDl, dlImage, dlUrl);
                } else if (docName.equalsIgnoreCase("aadhar_card")) {
                    if (jsonObject.has("avatar_url") && !jsonObject.isNull("avatar_url"))
                        aadharCardUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                    Log.e("aaadhar Url", aadharCardUrl);
                    setUrlContent(uploadAadhar, aadharImage, aadharCardUrl);
                } else if (docName.equalsIgnoreCase("registration_certificate")) {
                    if (jsonObject.has("avatar_url") && !jsonObject.isNull("avatar_url"))
                        rcUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                    Log.e("RC url", rcUrl);
                    setUrlContent(uploadRc, rcImage, rcUrl);
                } else if (docName.equalsIgnoreCase("account_details")){
                    if (jsonObject.has("avatar_url") && !jsonObject.isNull("avatar_url"))
                        accountDetailsUrl = "https:" + jsonObject.getString("avatar_url").split("\\?")[0];
                    Log.e("account details url", accountDetailsUrl);
                    setUrlContent(uploadAccountDetails, adImage, accountDetailsUrl);
                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // The session token goes in the query string of the upload URL, and docName becomes
            // the document label sent with the image.
            UploadPic myUpload = new UploadPic(Urls.UPLOAD_DOCS + "?session_token=" + sessionManager.getSessionId(), docName, extension);
            myUpload.uploadUserPhoto(inputStream);
            // Whatever getResponse returns becomes the argument of onPostExecute.
            return myUpload.getResponse();
        }
    }

    /**
     * Required by RuntimePermissionActivity; this screen takes no action when a permission is
     * granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.dl_image:
                uploadDl.performClick();
                break;
            case R.id.aadhar_image:
                uploadAadhar.performClick();
                break;
            case R.id.rc_image:
                uploadRc.performClick();
                break;
            case R.id.ad_image:
                uploadAccountDetails.performClick();
        }
        return true;
    }

    /**
     * Switches the upload link to "edit" with an edit icon on its left, then loads the image.
     * Picasso shows the progress placeholder until the download finishes, and the image view is
     * made visible.
     */
    private void setUrlContent(TextView uploadDocs, ImageView docImage, String url) {
        uploadDocs.setText(AppController.getLanguageHashMap().get("edit"));
        uploadDocs.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.edit),null,null,null);
        Picasso.with(UploadDocs.this).load(url).placeholder(R.drawable.progress_animation).into(docImage);
        docImage.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item has an action, but true is returned for every item.
        if(menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    /**
     * Set by createImageFile before the camera starts, then saved in onSaveInstanceState and
     * restored in onCreate. The CAMERA_* branches of onActivityResult read it.
     */
    String mCurrentPhotoPath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This directory is specific to the app.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Recorded before the camera starts, so the path is available when the result comes back.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app, and the file's
                // directory must be one the provider covers; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.selvania.deliveryboy.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT, the camera writes the full image to photoFile instead of
                // returning a thumbnail in the Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }
}
