package com.selvania.deliveryboy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selvania.deliveryboy.Activities.CreateProfileActivity;
import com.selvania.deliveryboy.Activities.EnterOTPActivity;
import com.selvania.deliveryboy.Activities.ImageActivity;
import com.selvania.deliveryboy.Activities.ProfilePreview;
import com.selvania.deliveryboy.Activities.TermConditions;
import com.selvania.deliveryboy.Activities.UploadDocs;
import com.selvania.deliveryboy.Activities.WaitingScreen;
import com.selvania.deliveryboy.Controller.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;


import backend.RiderBackend;

import static com.selvania.deliveryboy.SignInTest.requestOtp;
import static com.selvania.deliveryboy.SignInTest.type;
import static com.selvania.deliveryboy.SignInTest.verify;
import static com.selvania.deliveryboy.SignInTest.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding: profile form, documents, terms, preview and the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        Host.start();
        // each test has its own storage folder: FileProvider must not keep an earlier test's roots
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A small 40x30 PNG as a gallery or camera app would hand it over. */
    static byte[] photo(int colour) throws IOException {
        // Every pixel gets the same colour. The 40px width is what showsPicture later looks for to
        // tell the uploaded picture from the 48px placeholder and from the 360px seeded documents.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** True once the view shows a loaded picture of that width (not the 48px placeholder). */
    static boolean showsPicture(ImageView view, int width) {
        // Only a BitmapDrawable counts as loaded. A placeholder of another drawable type, or a
        // bitmap of a different width, gives false.
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
    }

    /** The host's part of a gallery pick: the chooser's result comes back with a content Uri. */
    static void pickFromGallery(UploadDocs docs, int uploadId, byte[] picture) {
        // Upload opens the source dialog, and choosing the gallery starts a chooser for a result.
        // That started intent must be taken first, because receiveResult answers it.
        docs.findViewById(uploadId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_gallery).performClick();
        Intent chooser = shadowOf(docs).getNextStartedActivityForResult().intent;
        // The upload button's id goes into the Uri, so each document slot reads from its own Uri.
        Uri uri = Uri.parse("content://media/external/images/media/" + uploadId);
        // The stream is registered before the result is delivered, so the app finds the bytes when
        // it opens the Uri in its result handling.
        shadowOf(docs.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(docs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void profileFormSavesAndGoesOnToUploadDocs() {
        // Riders are seeded by phone number. The rider's session token and online flag come from
        // that seed.
        Host.signIn("9876500001");
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        Host.settle();
        type(form, R.id.name, "Asha Rao");
        type(form, R.id.email_id, "asha@example.com");
        type(form, R.id.city, "Mysuru");
        type(form, R.id.emergency_number, "9000000001");
        type(form, R.id.address, "12 Temple Road");
        form.findViewById(R.id.submit_button).performClick();

        // waitForStart returns once UploadDocs has been started. The form then has to be
        // finishing, so Back does not return to it.
        waitForStart(form, UploadDocs.class);
        assertTrue(form.isFinishing());
        RiderBackend.Rider rider = Host.backend.riders.get("9876500001");
        assertEquals("Asha Rao", rider.name);
        assertEquals("Mysuru", rider.city);
        assertEquals("Profile Added", rider.page_status);
    }

    @Test
    public void profileEditSavesAndReturns() {
        Host.signIn("9876500004");
        Intent edit = new Intent().putExtra("reason", "edit");
        edit.setClassName("com.selvania.deliveryboy", CreateProfileActivity.class.getName());
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class, edit).setup().get();
        assertTrue(Host.until(() -> "Lakshmi Iyer".equals(((TextView) form.findViewById(R.id.name)).getText().toString())));
        type(form, R.id.city, "Chennai");
        form.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1994, 9, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's date callback, which was posted to the main looper, so the date is set
        // before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.submit_button).performClick();

        assertTrue(Host.until(form::isFinishing));
        assertEquals("Chennai", Host.backend.riders.get("9876500004").city);
        assertEquals("1994-10-07", Host.backend.riders.get("9876500004").date_of_birth);
        // An edit only finishes the form. Unlike first-time onboarding, it starts no next screen.
        assertNull(shadowOf(form).getNextStartedActivity());
        ProfilePreview preview = Robolectric.buildActivity(ProfilePreview.class).setup().get();
        TextView dob = preview.findViewById(R.id.dob);
        assertTrue(Host.until(() -> "07-10-1994".equals(dob.getText().toString())));
    }

    @Test
    public void galleryPickIsUploadedAndItsThumbnailOpensTheImage() throws IOException {
        Host.signIn("9876500002");
        UploadDocs docs = Robolectric.buildActivity(UploadDocs.class).setup().get();
        Host.settle();
        // Any opaque colour would do here. What the test checks is the bytes and the 40px width.
        byte[] picture = photo(0xff2266aa);
        pickFromGallery(docs, R.id.upload_dl, picture);

        ImageView thumbnail = docs.findViewById(R.id.dl_image);
        // ticking is used rather than until because Picasso delivers the thumbnail in timed
        // batches that need the paused clock to move.
        assertTrue(Host.ticking(() -> showsPicture(thumbnail, 40)));
        RiderBackend.Document stored = Host.backend.riders.get("9876500002").documents.get("driving_licence");
        assertArrayEquals(picture, Host.backend.uploads.get(stored.file));
        // Once a document is uploaded, its button reads Edit instead of Upload.
        assertEquals("Edit", ((TextView) docs.findViewById(R.id.upload_dl)).getText().toString());

        thumbnail.performClick();
        Intent view = waitForStart(docs, ImageActivity.class);
        // The viewer gets the full URL of the stored file under /uploads/, and it loads the same
        // 40px picture from there.
        assertTrue(view.getStringExtra("imageUrl").endsWith("/uploads/" + stored.file));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, view).setup().get();
        assertTrue(Host.ticking(() -> showsPicture(image.findViewById(R.id.image_view), 40)));
    }

    @Test
    public void cameraPhotoGoesThroughFileProviderAndIsUploaded() throws IOException {
        Host.signIn("9876500002");
        UploadDocs docs = Robolectric.buildActivity(UploadDocs.class).setup().get();
        Host.settle();
        // the host's part: a camera app is installed
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A ResolveInfo for ACTION_IMAGE_CAPTURE lets the package manager find a camera activity
        // for the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(docs.getPackageManager()).addResolveInfoForIntent(capture, camera);

        docs.findViewById(R.id.upload_aadhar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_camera).performClick();
        Intent taken = shadowOf(docs).getNextStartedActivityForResult().intent;
        Uri output = taken.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's destination is a content Uri from the app's own FileProvider authority, not
        // a file path.
        assertEquals("com.selvania.deliveryboy.fileprovider", output.getAuthority());

        // the camera writes its photo into the file behind the Uri and answers
        File[] files = docs.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file must exist: the empty target the app created before it launched the
        // camera. The camera writes its photo into that file.
        assertEquals(1, files.length);
        byte[] picture = photo(0xffaa6622);
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            out.write(picture);
        }
        // The camera's answer carries no data. The app has to read the photo from the file it
        // created, not from the result Intent.
        shadowOf(docs).receiveResult(taken, Activity.RESULT_OK, new Intent());

        assertTrue(Host.ticking(() -> showsPicture(docs.findViewById(R.id.aadhar_image), 40)));
        RiderBackend.Document stored = Host.backend.riders.get("9876500002").documents.get("aadhar_card");
        assertArrayEquals(picture, Host.backend.uploads.get(stored.file));
    }

    /** The host's part of a camera app being there; presses Upload and Camera and returns the capture intent. */
    static Intent openCamera(UploadDocs docs, int uploadId) {
        // This repeats the camera setup from the test above and returns the capture intent whose
        // EXTRA_OUTPUT names the target file.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(docs.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        docs.findViewById(uploadId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_camera).performClick();
        return shadowOf(docs).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraCancelUploadsNothingAndAPhotoTakenWhileRecreatedIsUploaded() throws IOException {
        Host.signIn("9876500002");
        ActivityController<UploadDocs> controller = Robolectric.buildActivity(UploadDocs.class).setup();
        Host.settle();
        File pictures = controller.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // the rider takes a photo, rejects it and backs out: the camera app answers cancelled
        Intent taken = openCamera(controller.get(), R.id.upload_aadhar);
        // The file listed here is the capture target. Writing a real photo into it shows that a
        // cancel is ignored even when the file has content.
        try (FileOutputStream out = new FileOutputStream(pictures.listFiles()[0])) {
            out.write(photo(0xff336699));
        }
        shadowOf(controller.get()).receiveResult(taken, Activity.RESULT_CANCELED, new Intent());
        Host.settle();
        assertFalse(Host.backend.riders.get("9876500002").documents.containsKey("aadhar_card"));

        // the activity is recreated while the camera is in front, and the camera answers with no Intent
        pictures.listFiles()[0].delete();
        // The cancelled file was deleted above, so the only file listed next is the new capture's
        // target.
        openCamera(controller.get(), R.id.upload_aadhar);
        byte[] picture = photo(0xffaa6622);
        try (FileOutputStream out = new FileOutputStream(pictures.listFiles()[0])) {
            out.write(picture);
        }
        // After recreation the new activity instance has none of the old one's fields. It can find
        // the photo only from state that survived recreation.
        controller.recreate();
        // The result goes straight to the new instance with just the request code and a null
        // Intent. receiveResult cannot be used here, because this instance started no activity.
        shadowOf(controller.get()).callOnActivityResult(Constants.CAMERA_ADH, Activity.RESULT_OK, null);
        assertTrue(Host.ticking(() -> showsPicture(controller.get().findViewById(R.id.aadhar_image), 40)));
        RiderBackend.Document stored = Host.backend.riders.get("9876500002").documents.get("aadhar_card");
        assertArrayEquals(picture, Host.backend.uploads.get(stored.file));
    }

    @Test
    public void documentsShowAndSubmitOpensTerms() {
        Host.signIn("9876500003");
        UploadDocs docs = Robolectric.buildActivity(UploadDocs.class).setup().get();
        // Rider 9876500003's seeded documents are 360px pictures. Both must have loaded before
        // Submit is pressed.
        assertTrue(Host.ticking(() -> showsPicture(docs.findViewById(R.id.rc_image), 360)
                && showsPicture(docs.findViewById(R.id.ad_image), 360)));
        docs.findViewById(R.id.submit_button).performClick();
        waitForStart(docs, TermConditions.class);
        assertTrue(docs.isFinishing());
    }

    @Test
    public void termsShowAndAcceptingMovesOnByTheReply() {
        Host.signIn("9876500003");
        TermConditions terms = Robolectric.buildActivity(TermConditions.class).setup().get();
        TextView content = terms.findViewById(R.id.content);
        assertTrue(Host.until(() -> content.getText().toString().equals(Host.backend.termsText)));
        Button submit = terms.findViewById(R.id.submit_button);
        // Submit stays disabled until the condition box is checked.
        assertFalse(submit.isEnabled());
        ((CheckBox) terms.findViewById(R.id.condition_box)).setChecked(true);
        assertTrue(submit.isEnabled());

        submit.performClick();
        waitForStart(terms, ProfilePreview.class);
        assertEquals("Profile, Documents Added and Terms accepted", Host.backend.riders.get("9876500003").page_status);
    }

    @Test
    public void previewShowsProfileAndSubmitOpensWaitingScreen() {
        Host.signIn("9876500004");
        ProfilePreview preview = Robolectric.buildActivity(ProfilePreview.class).setup().get();
        assertTrue(Host.ticking(() -> "Lakshmi Iyer".equals(((TextView) preview.findViewById(R.id.name)).getText().toString())
                && showsPicture(preview.findViewById(R.id.dl_image), 360) && showsPicture(preview.findViewById(R.id.aadhar_image), 360)));
        assertEquals("9876500004", ((TextView) preview.findViewById(R.id.phone_number)).getText().toString());

        preview.findViewById(R.id.edit_profile).performClick();
        // Both edit buttons open their screens with reason "edit". That puts them in edit mode,
        // where saving only finishes the screen.
        assertEquals("edit", waitForStart(preview, CreateProfileActivity.class).getStringExtra("reason"));
        preview.findViewById(R.id.edit_documents).performClick();
        assertEquals("edit", waitForStart(preview, UploadDocs.class).getStringExtra("reason"));

        preview.findViewById(R.id.submit_button).performClick();
        Intent waiting = waitForStart(preview, WaitingScreen.class);
        assertEquals("complete", Host.backend.riders.get("9876500004").status);
        WaitingScreen screen = Robolectric.buildActivity(WaitingScreen.class, waiting).setup().get();
        assertEquals("Verification in progress", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.details)).getText().toString().startsWith("Thank you for registering."));
        // For a rider whose verification is pending, the update button stays hidden.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.update_profile).getVisibility());
    }

    @Test
    public void termsAndSubmitCloseTheirDialogOnServerError() {
        Host.signIn("9876500004");
        Host.backend.failing = "/api/v2/riders/terms";
        Robolectric.buildActivity(TermConditions.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> !loading.isShowing()));

        Host.backend.failing = "/api/v2/riders/complete";
        ProfilePreview preview = Robolectric.buildActivity(ProfilePreview.class).setup().get();
        Host.settle();
        // pressUntilDialogCloses presses Submit while the complete call fails. The preview must
        // stay open, not move on.
        SignInTest.pressUntilDialogCloses(preview.findViewById(R.id.submit_button));
        assertFalse(preview.isFinishing());
    }

    @Test
    public void rejectedRiderUpdatesProfileFromWaitingScreen() {
        EnterOTPActivity otp = requestOtp("9876500007");
        // Rider 9876500007 is seeded as rejected, so the OTP check leads to WaitingScreen.
        Intent waiting = verify(otp, Host.backend.lastOtp("9876500007"), WaitingScreen.class);
        WaitingScreen screen = Robolectric.buildActivity(WaitingScreen.class, waiting).setup().get();
        assertEquals(Host.backend.riders.get("9876500007").reject_reason,
                ((TextView) screen.findViewById(R.id.details)).getText().toString());
        Button update = screen.findViewById(R.id.update_profile);
        assertEquals("Update Profile", update.getText().toString());
        update.performClick();
        waitForStart(screen, ProfilePreview.class);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void tooLargeUploadShowsSizeLimit() {
        Host.signIn("9876500002");
        UploadDocs docs = Robolectric.buildActivity(UploadDocs.class).setup().get();
        Host.settle();
        // 6 * 1024 * 1024 = 6,291,456 bytes of filler. The app must refuse this file for its size,
        // before it even reads it as a picture.
        byte[] huge = new byte[6 * 1024 * 1024];
        Arrays.fill(huge, (byte) 7);
        pickFromGallery(docs, R.id.upload_rc, huge);
        // The message is looked up under the same language key the app uses, so the test does not
        // depend on its wording.
        String limit = com.selvania.deliveryboy.Controller.AppController.getLanguageHashMap().get("File_Size_Limit");
        assertTrue(Host.until(() -> limit.equals(ShadowToast.getTextOfLatestToast())));
        // The refused file must not be uploaded, so no registration_certificate document exists.
        assertFalse(Host.backend.riders.get("9876500002").documents.containsKey("registration_certificate"));
    }

    @Test
    public void termsRefusedBeforeDocumentsStayOnScreenWithReason() {
        Host.signIn("9876500002");
        TermConditions terms = Robolectric.buildActivity(TermConditions.class).setup().get();
        Host.settle();
        ((CheckBox) terms.findViewById(R.id.condition_box)).setChecked(true);
        terms.findViewById(R.id.submit_button).performClick();
        assertTrue(Host.until(() -> "Please complete your profile and upload your documents first".equals(ShadowToast.getTextOfLatestToast())));
        // After a refusal the terms screen stays open, so the rider can go back and finish the
        // earlier steps.
        assertFalse(terms.isFinishing());
    }
}
