/*
 * Drives the FDA materials form end to end under Robolectric against a local replacement server:
 * each test opens the form through a web page's link, fills it in or loads an existing record,
 * submits, then checks the toast and what the server stored. open reaches the form the way a user
 * does, through the page's script bridge and its URL handler, and choose answers the camera or
 * album request the form starts. assertStored matches an upload by the last path segment of its
 * URL. setUp and tearDown reset the agreement flag and the FileProvider cache around every test,
 * setUp grants storage access, and tearDown points the fdaUrl property at the running server.
 */
package com.eltaria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.Screens;
import com.eltaria.utils.SpHelper;
import com.gmedia.dayooapp.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FDA learning-material submission, opened from a web page's links. */
@RunWith(RobolectricTestRunner.class)
public class FdaTest {
    /**
     * Started anew in setUp for every test; its store, files and request log are what the
     * assertions read.
     */
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Set to accepted for the test's duration and cleared again in tearDown.
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // Storage permissions and mounted external storage let the album branch of choose write
        // its pictures under getExternalStorageDirectory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared before and after each test so FileProvider resolves its roots again instead of
        // reusing paths cached from another test's storage.
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the unreachable address that the last test sets, pointing the fdaUrl property
        // back at this test's server before the next test runs.
        System.setProperty("com.gmedia.dayooapp.fdaUrl", "http://127.0.0.1:" + server.port());
        forgetFileProviderRoots();
        SpHelper.INSTANCE.setAcceptAgreement(false);
    }

    private static void forgetFileProviderRoots() throws Exception {
        // Reads the private static map sCache through reflection and empties it; get(null) works
        // because the field is static.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The page hands over its user id, then its link opens the form; the form starts with the intent the link built. */
    private FDASubmitMeterialsActivity open(String link, String userId) throws Exception {
        Intent page = new Intent(app, SZBWebViewActivity.class).putExtra("url", server.url() + "style/about.html");
        SZBWebViewActivity web = Robolectric.buildActivity(SZBWebViewActivity.class, page).setup().get();
        // Under Robolectric the activity's web view wraps a system WebView, and the shadow of that
        // inner view holds the script interfaces and the WebViewClient.
        android.webkit.WebView system = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.wv_data)).getView();
        Object bridge = shadowOf(system).getJavascriptInterface("Android");
        // Calls the method the page would call from script, by reflection since the bridge is only
        // known here as Object; the id given is what later shows up as merchantId on stored
        // records.
        bridge.getClass().getMethod("setYJUserId", String.class).invoke(bridge, userId);
        Screens.idle(100);
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, link));
        Intent intent = shadowOf(web).getNextStartedActivityForResult().intent;
        // setup() runs the form through create, start and resume, and the idle lets any request
        // the form makes on opening complete.
        FDASubmitMeterialsActivity form = Robolectric.buildActivity(FDASubmitMeterialsActivity.class, intent).setup().get();
        Screens.idle(300);
        return form;
    }

    /** Taps an add cell, then the chooser's camera (0) or album (1) item; the camera or album answers with the picture. */
    private void choose(FDASubmitMeterialsActivity form, View add, int item, String name) throws Exception {
        add.performClick();
        // Item 0 is the camera and item 1 the album in the chooser the add cell opens; the request
        // the form then starts is answered below in place of a real app.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Intent data = null;
        // Camera: the form supplied an EXTRA_OUTPUT Uri and expects the picture written there, so
        // the result carries no data intent; choosing "scene photo" writes those 11 bytes to that
        // Uri.
        if (item == 0) {
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            // Album: the picture is a real file on external storage, and the result's data Uri
            // points at it, as a gallery pick would.
            File file = new File(Environment.getExternalStorageDirectory(), name);
            try (OutputStream out = new FileOutputStream(file)) {
                // Each file's content is its own name, which is what assertStored later compares
                // with the uploaded bytes.
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
            data = new Intent().setData(Uri.fromFile(file));
        }
        // Delivers RESULT_OK for the same request intent; the idle lets whatever the form does
        // with the picture finish before the next step.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, data);
        Screens.idle(200);
    }

    /** The add cell (the footer) of a picture list. */
    private static View addCell(FDASubmitMeterialsActivity form, int listId) {
        RecyclerView list = form.findViewById(listId);
        // The footer is the list's last child and the tappable cell its first child, so the list
        // must already be laid out with the footer present.
        return ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
    }

    private void assertStored(String url, String content) {
        // Uploads are kept by file name, taken as the text after the URL's last slash, so
        // ".../fda/8001-2.jpg" is looked up as 8001-2.jpg; the URL doubles as the failure message.
        assertArrayEquals(url, content.getBytes(StandardCharsets.UTF_8), server.files.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    /** Fills in every field of a new record: a camera video, two scene pictures and one each of sign-in and form. */
    private void fillIn(FDASubmitMeterialsActivity form) throws Exception {
        ((EditText) form.findViewById(R.id.edit_className)).setText("餐饮从业人员培训");
        ((TextView) form.findViewById(R.id.edit_classContent)).setText("学习餐具消毒规范");
        ((EditText) form.findViewById(R.id.learnHourEditText)).setText("3");
        // Opens the date picker; its positive button accepts the picker's preset date, so the
        // learning time gets filled without picking one.
        form.findViewById(R.id.class_learningTime).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(form, form.findViewById(R.id.sceneVideoAddButton), 0, "class video");
        // Of the two scene pictures the first comes from the album and the second from the camera,
        // so both result paths feed the same list.
        choose(form, addCell(form, R.id.learnSceneImageListView), 1, "scene-1.jpg");
        choose(form, addCell(form, R.id.learnSceneImageListView), 0, "scene photo");
        choose(form, addCell(form, R.id.learnSignInImageListView), 1, "sign-in.jpg");
        choose(form, addCell(form, R.id.learnFormImageListView), 1, "form.jpg");
    }

    /**
     * Leaves a stale file in the compress directory, creates a record as user 10001 and checks
     * that each upload landed with the bytes chosen.
     */
    @Test
    public void aNewRecordIsCreatedWithEveryPictureStored() throws Exception {
        // Named like a millisecond timestamp and created before the form opens; it is expected
        // gone once the submission succeeds.
        File left = new File(com.eltaria.utils.FDASubmitMeterialsUtils.getCompressDir(), "1700000000000.mp4");
        left.getParentFile().mkdirs();
        assertTrue(left.createNewFile());
        FDASubmitMeterialsActivity form = open("newsapp://action?yjMaterialUpload=1", "10001");
        fillIn(form);

        form.findViewById(R.id.submitButton).performClick();
        // Uploads and the save run asynchronously; waiting on the success toast keeps the
        // assertions from racing them.
        Screens.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertFalse(left.exists());  // compressed videos left by an earlier submission are cleared
        JsonObject record = null;
        // filter gives every record of the merchant and the loop keeps the last; with none saved,
        // record stays null and the next line throws.
        for (com.google.gson.JsonElement e : server.store.filter("fdaRecords", "merchantId", "10001")) record = e.getAsJsonObject();
        JsonObject fields = record.getAsJsonObject("fields");
        assertEquals("餐饮从业人员培训", fields.get("name").getAsString());
        assertEquals("3", fields.get("studyTime").getAsString());
        // Scene pictures are stored as one comma-joined string in the order chosen: the album
        // picture first, then the camera one.
        String[] scene = fields.get("localImg").getAsString().split(",");
        assertEquals(2, scene.length);
        assertStored(scene[0], "scene-1.jpg");
        assertStored(scene[1], "scene photo");
        assertStored(fields.get("signImg").getAsString(), "sign-in.jpg");
        assertStored(fields.get("formImg").getAsString(), "form.jpg");
        assertStored(fields.get("video").getAsString(), "class video");
    }

    /** Submits once more and waits for its answer. */
    private String submit(FDASubmitMeterialsActivity form) throws Exception {
        // Reset so the latest toast is null until this submission raises one; otherwise the wait
        // would return an earlier toast at once.
        ShadowToast.reset();
        form.findViewById(R.id.submitButton).performClick();
        Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each of three failures must show the error toast, leave the form open and store no record;
     * after each one the test restores what it broke and submits the same form again.
     */
    @Test
    public void aFailedUploadOrAnUnreadableReplyStopsTheSubmission() throws Exception {
        FDASubmitMeterialsActivity form = open("newsapp://action?yjMaterialUpload=1", "10003");
        fillIn(form);
        // the video removed after it was taken
        File video = new File(Uri.parse(((com.bean.FDAMeterialVideoBo) org.robolectric.util.ReflectionHelpers.getField(form, "videoMaterial")).getLocalPath()).getPath());
        // The video's file is found through the form's private videoMaterial field, whose local
        // path is a Uri string; deleting it makes the video upload fail.
        assertTrue(video.delete());
        assertEquals("出错了，请稍后再试", submit(form));
        // Restored with the same bytes so the next case fails only on its own cause.
        try (OutputStream out = new FileOutputStream(video)) {
            out.write("class video".getBytes(StandardCharsets.UTF_8));
        }

        // a picture removed from the album after it was chosen
        File signIn = new File(Environment.getExternalStorageDirectory(), "sign-in.jpg");
        // This is the file the album branch of choose wrote; deleting it after it was chosen makes
        // the submission fail on the sign-in picture.
        assertTrue(signIn.delete());
        assertEquals("出错了，请稍后再试", submit(form));
        try (OutputStream out = new FileOutputStream(signIn)) {
            out.write("sign-in.jpg".getBytes(StandardCharsets.UTF_8));
        }

        // the record's save answers with an error page
        ReplacementServer.Handler[] fda = {null};
        // route installs a handler and returns the one it replaces, kept in a one-slot array so
        // the lambda can call it; only requests whose r parameter ends in create get the HTML
        // page, all others pass through.
        fda[0] = server.route("food/index.php", r -> r.get("r", "").endsWith("create")
                ? new ReplacementServer.Raw("text/html", "<html><body>502 Bad Gateway</body></html>") : fda[0].handle(r));
        assertEquals("出错了，请稍后再试", submit(form));
        // Puts the original handler back so later steps see the normal route.
        server.route("food/index.php", fda[0]);

        assertFalse(form.isFinishing());
        // None of the three attempts may leave a record for merchant 10003.
        assertEquals(0, server.store.filter("fdaRecords", "merchantId", "10003").size());
    }

    /**
     * Loads record 8001 for user 10002, renames it, swaps its first scene picture for a new album
     * one and saves it.
     */
    @Test
    public void aRecordIsLoadedEditedAndUpdated() throws Exception {
        FDASubmitMeterialsActivity form = open("newsapp://action?yjMaterialEdit=1&targetId=8001", "10002");
        // Nothing is changed until both the loaded name and the scene list's three adapter items
        // are in place.
        Screens.idleUntil(() -> "食品安全法规培训".equals(((EditText) form.findViewById(R.id.edit_className)).getText().toString())
                && ((RecyclerView) form.findViewById(R.id.learnSceneImageListView)).getAdapter().getItemCount() == 3);
        EditText name = form.findViewById(R.id.edit_className);
        assertEquals("食品安全法规培训", name.getText().toString());
        assertEquals("2", ((EditText) form.findViewById(R.id.learnHourEditText)).getText().toString());
        RecyclerView scene = form.findViewById(R.id.learnSceneImageListView);
        assertEquals(3, scene.getAdapter().getItemCount());

        name.setText("食品安全法规培训（补充）");
        scene.getChildAt(0).findViewById(R.id.fda_meterials_delete).performClick();
        // The idle lets the list rebind after the delete so addCell finds the footer at its new
        // position.
        Screens.idle(300);
        choose(form, addCell(form, R.id.learnSceneImageListView), 1, "scene-new.jpg");
        form.findViewById(R.id.submitButton).performClick();
        Screens.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject fields = server.store.find("fdaRecords", "recordId", "8001").getAsJsonObject("fields");
        assertEquals("食品安全法规培训（补充）", fields.get("name").getAsString());
        String[] images = fields.get("localImg").getAsString().split(",");
        // Kept pictures stay as their server URLs and the new one is uploaded and appended:
        // 8001-2.jpg stays first and scene-new.jpg follows.
        assertEquals(server.url() + "fda/8001-2.jpg", images[0]);
        assertStored(images[1], "scene-new.jpg");
        // The sign-in picture was not touched, so its URL is saved unchanged.
        assertEquals(server.url() + "fda/8001-3.jpg", fields.get("signImg").getAsString());
    }

    /**
     * Validation and the one-picture limit are checked without reaching the server, then an edit
     * is opened with the server unreachable.
     */
    @Test
    public void missingFieldsExtraPicturesAndAnUnreachableServerAreRefused() throws Exception {
        FDASubmitMeterialsActivity form = open("newsapp://action?yjMaterialUpload=1", "10001");
        // Counted after opening, so requests the form makes on start are not part of the
        // comparison below.
        int requests = server.requests("food/index.php").size();
        ((EditText) form.findViewById(R.id.edit_className)).setText("餐饮从业人员培训");
        form.findViewById(R.id.submitButton).performClick();
        // The empty learning content is refused with a toast right on the click, with no idle.
        assertEquals("请填写学习内容", ShadowToast.getTextOfLatestToast());

        choose(form, addCell(form, R.id.learnSignInImageListView), 1, "sign-in.jpg");
        // Cleared so that a chooser, if one opened, would be the latest dialog and the null check
        // below would catch it.
        ShadowAlertDialog.reset();
        addCell(form, R.id.learnSignInImageListView).performClick();
        assertEquals("只能选择一张签到图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Neither the refused submit nor the refused add sent anything to food/index.php.
        assertEquals(requests, server.requests("food/index.php").size());

        // four credential attempts fail: the loading closes with an error instead of reading a missing answer
        System.setProperty("com.gmedia.dayooapp.fdaUrl", "http://127.0.0.1:1");
        FDASubmitMeterialsActivity edit = open("newsapp://action?yjMaterialEdit=1&targetId=8001", "10002");
        Screens.idleUntil(() -> "出错了，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));  // after four refused attempts
        assertEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed after the failures rather than left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing was filled in from the failed load.
        assertEquals("", ((EditText) edit.findViewById(R.id.edit_className)).getText().toString());
    }
}
