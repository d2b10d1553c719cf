/*
 * Static helpers for screens and storage: date and number formatting, dp/sp/px conversion, URL
 * query parsing, masking of names and phone numbers, and sizing a ListView to fit all its rows.
 * Read history, search keyword counts and favourites are stored through DBHelper. Each of those
 * methods creates its own DBHelper, and the class keeps no state between calls. openNews is the
 * main entry point: it marks the item as read, counts each of its keywords, then chooses a screen
 * from the item's type and ad flags. The day strings that markNewsAsRead and saveNewsRecord write
 * to readtime are the values getRecentReadIds later queries.
 */
package com.eltaria.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bean.LiveBo;
import com.bean.NewsBo;
import com.bean.ReadingLogBo;
import com.eltaria.activity.LiveVideoActivity;
import com.eltaria.activity.MainActivity;
import com.eltaria.activity.NewsContentActivity;
import com.eltaria.activity.PicsContentActivity;
import com.eltaria.activity.SZBWebViewActivity;
import com.eltaria.activity.SpecialContentActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UseUtil {

    /**
     * Keeps the first character, replaces the second with '*' and keeps the rest, so "abc" becomes
     * "a*c" and "ab" becomes "a*". The name must be non-empty; getDisplayName checks this before
     * calling.
     */
    private static String maskName(String name) {
        int contentLen = name.length();

        if (contentLen == 1) {
            return name;
        }

        return name.substring(0, 1) + "*" + name.substring(2, contentLen);
    }

    /**
     * Produces the same yyyy-MM-dd form that markNewsAsRead and saveNewsRecord store in readtime,
     * so getRecentReadIds can match rows by exact day string.
     */
    private static String formatDay(long time) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(time));
    }

    public static String formatDateTime(long time) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(time));
    }

    /**
     * Gives 14 digits from year to second with no separators, so the results sort as plain strings
     * in time order.
     */
    public static String formatNowCompact() {
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new Date());
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at density
     * 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The optional '#' digits drop trailing zeros and HALF_UP does the rounding, so 3.14159 gives
     * "3.14" and 5.0 gives "5".
     */
    public static String formatNumber(double number) {
        DecimalFormat df = new DecimalFormat("##.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(number);
    }

    /**
     * Always keeps two decimals, unlike formatNumber. String.format uses the default locale, so
     * the decimal separator follows the device settings.
     */
    public static String formatTwoDecimals(double number) {
        return String.format("%.2f", number);
    }

    /**
     * The phone string needs at least 11 characters. Indices 3 to 6 become "****", and any
     * characters after index 10 are dropped, so "13812345678" becomes "138****5678".
     */
    private static String maskPhone(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7,11);
    }

    /**
     * Takes the application context from the activity, so the check does not depend on the
     * activity's own lifetime.
     */
    public static boolean isNetworkAvailable(Activity act) {
        Context context = act.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }

        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        // A null active network means there is no connection at all, and the method reports false
        // in that case.
        return activeNetwork != null && activeNetwork.isAvailable();
    }

    /**
     * Returns the part before '?' and fills the map from the query part. For "a/b?x=1&y=%20" it
     * returns "a/b" and adds x→"1" and y→" ". The URL must contain '?' followed by text, or
     * reading index 1 throws ArrayIndexOutOfBoundsException.
     */
    public static String parseUrl(String url, Map<String, String> map) {
        String[] startAndEnd = splitUrl(url);
        String start = startAndEnd[0];
        String end = startAndEnd[1];
        parseQueryParams(end, map);
        return start;
    }

    private static void parseQueryParams(String str, Map<String, String> map) {
        String[] paramsArray = str.split("&");
        for (String param : paramsArray) {
            putQueryParam(param, map);
        }
    }

    private static void putQueryParam(String param, Map<String, String> map) {
        String[] keyAndValue = param.split("=");
        try {
            // Each pair must contain '=' with a value after it, or index 1 is missing. A value
            // containing another '=' is cut at that point. A repeated key keeps the last value,
            // and URLDecoder also turns '+' into a space.
            map.put(keyAndValue[0], URLDecoder.decode(keyAndValue[1], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static String[] splitUrl(String url) {
        return url.split("\\?");
    }

    /**
     * Checks the fields in a fixed order: nickname unchanged, then masked real name, then masked
     * phone, then a fixed fallback string when all three are empty.
     */
    public static String getDisplayName(String nickname, String name, String phone) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        if (!TextUtils.isEmpty(name)) {
            return maskName(name);
        }
        if (!TextUtils.isEmpty(phone)) {
            return maskPhone(phone);
        }
        return "匿名";
    }

    /**
     * With no nickname, the phone goes straight to maskPhone. An empty or short phone therefore
     * throws StringIndexOutOfBoundsException, since there is no fallback here.
     */
    public static String getMaskedDisplayName(String nickname, String phone) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return maskPhone(phone);
    }

    /**
     * Adds ';' only when the string does not already end with one. The input must be non-empty,
     * because substring(-1) throws on an empty string.
     */
    public static String appendSemicolon(String str) {
        String sub = str.substring(str.length() - 1, str.length());
        if (sub.equals(";")) {
            return str;
        }
        return str + ";";
    }

    public static String[] getRecentYears() {
        String[] years = new String[11];
        Calendar cal = Calendar.getInstance();
        // Index i holds the current year minus i, so years[0] is the current year and years[10] is
        // ten years earlier. The array is in descending order.
        for (int i = 10; i >= 0; i--) {
            years[i] = String.valueOf(cal.get(Calendar.YEAR) - i);
        }
        return years;
    }

    /**
     * Gives the ListView a fixed height equal to the sum of all its rows, as adjustListViewHeight
     * does, plus extra space computed from the extras list. The ListView must already have layout
     * params, because the method edits and reapplies them.
     */
    public static void adjustListViewHeightWithExtras(ListView lv, List<Integer> extras) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passing null as the convert view makes the adapter build a fresh view for every
            // position. Each row is then measured with no size limit to get its natural height.
            View listItem = adapter.getView(i, null, lv);

            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            listItem.measure(w, h);

            height += listItem.getMeasuredHeight();
        }
        // extra height for every entry longer than 20
        for (int e : extras) {
            if (e > 20) {
                // An entry of 45 adds (45 / 20 + 1) * 60 = 3 * 60 = 180 pixels. Integer division
                // truncates, and an entry of exactly 20 adds nothing.
                height += (e / 20 + 1) * 60;
            }
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        // There are count − 1 dividers, one between each pair of adjacent rows, so their height is
        // added on top of the row heights.
        params.height = height + lv.getDividerHeight() * (adapter.getCount() - 1);
        lv.setLayoutParams(params);
    }

    public static void adjustListViewHeight(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, lv);

            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            listItem.measure(w, h);

            height += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = height + lv.getDividerHeight() * (adapter.getCount() - 1);
        lv.setLayoutParams(params);
    }

    /**
     * Sorts the array in place by each element's integer value and returns the same array. Every
     * element's toString must parse as an int, or NumberFormatException is thrown.
     */
    public static Object[] sortAscending(Object[] sort) {
        Object temp_reverse;
        int sort_length = sort.length;
        for (int i = 0; i < sort_length - 1; i++) {
            for (int j = i + 1; j < sort_length; j++) {
                if (Integer.parseInt(sort[i].toString()) > Integer.parseInt(sort[j].toString())) {
                    // The element moved to j is stored as the parsed Integer, not the original
                    // object. Tracing ["3","1","2"]: it becomes ["1",3,"2"], then ["1","2",3], so
                    // element types in the result can change.
                    temp_reverse = Integer.parseInt(sort[i].toString());
                    sort[i] = sort[j];
                    sort[j] = temp_reverse;

                }
            }
        }
        return sort;
    }

    /**
     * Returns "" when the version name is null or empty. It also returns "" when the package
     * lookup throws, since the initial value is then left in place.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Items with a null or empty title are ignored. An item already in readRecord only has its
     * readtime moved to today, so each id keeps a single row there. A new item gets a full row
     * from saveNewsRecord.
     */
    public static void markNewsAsRead(NewsBo news, Context context) {

        String tableName = "readRecord";
        if (news == null || news.getTitle() == null) {
            return;
        }

        if (news.getTitle().length() == 0) {
            return;
        }

        boolean recordSaved = isRecordSaved(tableName, news.getId(), context);
        if (recordSaved) {
            DBHelper dbHelper = new DBHelper(context);
            ContentValues values = new ContentValues();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            values.put("readtime", simpleDateFormat.format(new Date(System.currentTimeMillis())));
            dbHelper.updateRecord(tableName, values, "id = ?", new String[]{news.getId()});

        } else {
            saveNewsRecord(tableName, news, context);
        }
    }

    /**
     * Keeps a usage count per keyword. An existing row's count is read, increased by one and
     * written back. A new keyword is inserted with a count of 1.
     */
    public static void addSearchKeyword(Context context, String keyword) {
        String tableName = "keyword";
        DBHelper dbHelper = new DBHelper(context);
        boolean isPresent = isRecordPresent(tableName, keyword, context);
        if (isPresent) {
            ContentValues values = new ContentValues();
            int number = dbHelper.getKeywordNumber(tableName, keyword);
            number++;
            values.put("number", number);
            dbHelper.updateRecord(tableName, values, "keyword = ?", new String[]{keyword});
        } else {
            ContentValues values = new ContentValues();
            values.put("number", 1);
            values.put("keyword", keyword);
            dbHelper.insertRecord(tableName, values);
        }
    }

    public static void addFavorite(NewsBo newsBo, Context context) {
        saveNewsRecord("favorite", newsBo, context);
    }

    /**
     * Stores an existing ReadingLogBo in the favorite table, copying its own collectTime and
     * userId instead of computing new ones as saveNewsRecord does.
     */
    public static void saveFavoriteRecord(ReadingLogBo readingLogBo, Context context) {
        String tableName = "favorite";
        DBHelper dbHelper = new DBHelper(context);
        ContentValues values = new ContentValues();
        // replace removes every occurrence of ".0" in the reading time, not only one at the end.
        String replace = readingLogBo.getReadingTime().replace(".0", "");


        values.put("id", readingLogBo.getId());
        values.put("subTitle", readingLogBo.getSubTitle());
        values.put("brief", readingLogBo.getBrief());
        values.put("title", readingLogBo.getTitle());
        values.put("keyword", readingLogBo.getKeyword());
        String readTime = replace;
        values.put("readtime", readTime);
        values.put("isRW", readingLogBo.isRW());
        values.put("adv", readingLogBo.isAdv());
        values.put("collectTime", readingLogBo.getCollectTime());
        values.put("url", readingLogBo.getUrl());
        values.put("type", readingLogBo.getType());
        values.put("userId", readingLogBo.getUserId());
        dbHelper.insertRecord(tableName, values);
    }

    /**
     * Builds a full row from the news item and inserts it without checking for an existing row. A
     * user id of "-1" stands for no signed-in user.
     */
    private static void saveNewsRecord(String tableName, NewsBo newsBo, Context context) {
        DBHelper dbHelper = new DBHelper(context);
        String userId = UserManager.getUserId(context);
        ContentValues values = new ContentValues();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String resultTime = simpleDateFormat.format(date);
        // Favourites keep the read time to the minute and also get collectTime in epoch
        // milliseconds. Other tables keep only the yyyy-MM-dd day that getRecentReadIds queries.
        if (tableName.equals("favorite")) {
            resultTime = simpleDateFormat2.format(date);
        }

        values.put("id", newsBo.getId());
        values.put("subTitle", newsBo.getSubTitle());
        values.put("brief", newsBo.getBrief());
        values.put("title", newsBo.getTitle());
        values.put("readtime", resultTime);
        values.put("isRW", newsBo.isRW());
        values.put("adv", newsBo.isAdv());
        values.put("keyword", newsBo.getKeyword());
        if (tableName.equals("favorite")) {
            values.put("collectTime", date.getTime());
        }
        values.put("url", newsBo.getUrl());
        values.put("type", newsBo.getType());
        if (!TextUtils.isEmpty(userId)) {
            values.put("userId", userId);
        } else {
            values.put("userId", "-1");
        }

        dbHelper.insertRecord(tableName, values);
    }

    public static boolean isRecordSaved(String tableName, String id, Context context) {
        DBHelper dbHelper = new DBHelper(context);
        return dbHelper.existsById(tableName, id);
    }

    private static boolean isRecordPresent(String tableName, String keyWord, Context context) {
        DBHelper dbHelper = new DBHelper(context);
        return dbHelper.existsByKeyword(tableName, keyWord);
    }

    public static List<ReadingLogBo> getReadingRecords(Context context) {
        String tableName = "readRecord";
        return queryRecords(tableName, context);
    }

    /**
     * Queries readRecord once per day, starting today and going back days − 1 days. With days = 3
     * it checks today, yesterday and the day before, in that order. For days of zero or less it
     * returns an empty list.
     */
    public static List<String> getRecentReadIds(Context context, int days) {
        String tableName = "readRecord";
        DBHelper dbHelper = new DBHelper(context);
        long now = System.currentTimeMillis();
        List<ReadingLogBo> logs = new ArrayList<ReadingLogBo>();
        for (int i = 0; i < days; i++) {
            // Steps back a fixed 24 hours each time, and formatDay turns each point in time into
            // the day string used for the query.
            long time = now - i * 24L * 3600 * 1000;
            String day = formatDay(time);
            List<ReadingLogBo> tempLogs = dbHelper.queryReadingLogsByTime(tableName, day);
            logs.addAll(tempLogs);
        }

        List<String> result = new ArrayList<String>();
        for (int i = 0; i < logs.size(); i++) {
            ReadingLogBo log = logs.get(i);
            String id = log.getId();
            result.add(id);
        }
        return result;
    }

    /**
     * Joins the keywords stored under ids index, index+1 and index+2 with commas and no trailing
     * comma. For example, index 5 gives the keywords for 5, 6 and 7.
     */
    public static String getKeywordsSummary(Context context, int index) {
        DBHelper dbHelper = new DBHelper(context);
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < 3; i++) {
            if (i != 2) {
                stringBuilder.append(dbHelper.getKeywordById("keyword", index + i));
                stringBuilder.append(",");
            } else {
                stringBuilder.append(dbHelper.getKeywordById("keyword", index + i));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Counts every row in the keyword table, then closes both the cursor and the helper before
     * returning.
     */
    public static int getKeywordCount(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        Cursor query = dbHelper.queryAll("keyword");
        int count = query.getCount();
        query.close();
        dbHelper.close();
        return count;
    }

    public static List<ReadingLogBo> getFavorites(Context context) {
        String tableName = "favorite";
        return queryRecords(tableName, context);
    }

    /**
     * The id must parse as an int, or NumberFormatException is thrown before anything is deleted.
     */
    public static void removeFavorite(Context context, String id) {
        String tableName = "favorite";
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.deleteById(tableName, Integer.parseInt(id));
    }

    public static void clearFavorites(Context context) {
        String tableName = "favorite";
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.deleteAll(tableName);
    }

    /**
     * Turns every row of the given table into a ReadingLogBo, then closes the cursor and the
     * helper. This works for both the readRecord and favorite tables.
     */
    private static List<ReadingLogBo> queryRecords(String tableName, Context context) {
        List<ReadingLogBo> logs = new ArrayList<ReadingLogBo>();
        DBHelper dbHelper = new DBHelper(context);
        Cursor cursor = dbHelper.queryAll(tableName);
        while (cursor.moveToNext()) {
            ReadingLogBo bo = new ReadingLogBo();

            String id = cursor.getString(cursor.getColumnIndex("id"));
            String subTitle = cursor.getString(cursor.getColumnIndex("subTitle"));
            String brief = cursor.getString(cursor.getColumnIndex("brief"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String readTime = cursor.getString(cursor.getColumnIndex("readtime"));
            String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
            // collectTime is read only for favorite, the only table for which saveNewsRecord
            // writes it.
            if (tableName.equals("favorite")) {
                long collectTime = cursor.getLong(cursor.getColumnIndex("collectTime"));
                bo.setCollectTime(collectTime);
            }
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            int isRW = cursor.getInt(cursor.getColumnIndex("isRW"));
            // The flags were stored as booleans through ContentValues and come back as integers,
            // so any positive value counts as true.
            boolean rw = isRW > 0;
            int adv = cursor.getInt(cursor.getColumnIndex("adv"));
            boolean isAdv = adv > 0;

            bo.setRW(rw);
            bo.setAdv(isAdv);
            bo.setBrief(brief);
            bo.setId(id);
            bo.setKeyword(keyword);
            bo.setReadingTime(readTime);
            bo.setSubTitle(subTitle);
            bo.setType(type);
            bo.setTitle(title);
            bo.setUrl(url);

            logs.add(bo);
        }
        cursor.close();
        dbHelper.close();
        return logs;
    }

    /**
     * create capture intentions
     *
     * @param context，the Context
     * @param cropFile，the uri of the photo
     * @return Capture photo，right-back  intent
     */
    public static Intent createImageCaptureIntent(Context context, Uri cropFile) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // setup the uri file for the pic
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropFile);
        // Both read and write URI permission flags are added to the intent along with the output
        // location.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Only a read-write mount counts. A read-only mount reports a different state, so the method
     * returns false for it.
     */
    public static boolean isSdCardMounted() {
        boolean isMounted;
        isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isMounted;
    }

    /**
     * Uses scaledDensity, which includes the user's font size setting, unlike the density used by
     * dpToPx and pxToDp.
     */
    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Keeps the first occurrence of each element and preserves their order, using equals and
     * hashCode: [a, b, a, c, b] gives [a, b, c]. The input list is not changed.
     */
    public static <T> List<T> removeDuplicates(List<T> list) {
        Set<T> resultSet = new HashSet<T>();
        List<T> resultList = new ArrayList<T>();
        for (T item : list) {
            if (resultSet.add(item)) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * Each of these reads fixed positions from the yyyy-MM-dd string: 0–4 for the year, 5–7 for
     * the month, 8–10 for the day.
     */
    public static int getYear(long milles) {
        String date = formatDateOnly(milles);
        return Integer.parseInt(date.substring(0, 4));
    }

    public static int getMonth(long milles) {
        String date = formatDateOnly(milles);
        // The month comes from the formatted text, so it runs from 1 to 12, not from 0 as
        // Calendar.MONTH does.
        return Integer.parseInt(date.substring(5, 7));
    }

    public static int getDay(long milles) {
        String date = formatDateOnly(milles);
        return Integer.parseInt(date.substring(8, 10));
    }

    public static String getDateString(long milles) {
        return formatDateOnly(milles);
    }

    private static String formatDateOnly(long milles) {
        Date date = new Date(milles);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String formatDateTimeWithSeconds(long milles) {
        Date date = new Date(milles);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * save the bitmap as a JPEG in the cache directory
     *
     * @param image    , the bitmap
     * @param fileName the name of the file
     */
    public static File saveBitmapToCache(Bitmap image, String fileName, Context context) throws IOException {
        // mkdir creates only the last folder, which is enough here because the cache directory
        // itself already exists.
        String path = context.getCacheDir() + "/tempPic/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        // A file with the same name is overwritten. The bitmap is written as JPEG at quality 70,
        // and the stream is flushed and closed before the file is returned.
        File file = new File(path + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        image.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        bos.flush();
        bos.close();
        return file;
    }

    /**
     * A requestCode of -999 means a plain start without a result. Any other code starts the
     * article screen for a result, but only when the context is an Activity.
     */
    public static void openNews(Context context, NewsBo news, int requestCode, Bundle bundle) {
        Bundle newBundle = new Bundle();
        if (bundle != null) {
            newBundle.putAll(bundle);
        }

        if (news == null) {
            return;
        }

        if (!TextUtils.isEmpty(news.getTitle())) {
            UseUtil.markNewsAsRead(news, context);
        }

        // Spaces are turned into commas before splitting, so "a b,c" records "a", "b" and "c".
        // Adjacent separators create empty strings, and those are recorded as keywords too.
        if (!TextUtils.isEmpty(news.getKeyword())) {
            String keyword = news.getKeyword();
            keyword = keyword.replace(" ", ",");
            String[] split = keyword.split(",");
            for (String s : split) {
                UseUtil.addSearchKeyword(context, s);
            }
        }

        int news_type = news.getType();
        // Types 0 and 1000 open the article screen, 1 opens the picture screen, 2 the special
        // screen and 4 the live screen. Every other type falls through to the ad and web view
        // handling below.
        switch (news_type) {
            case 0:
            case 1000:
                if (context instanceof Activity && requestCode != -999) {
                    NewsContentActivity.startForResult(context, requestCode, news, null);
                } else {
                    NewsContentActivity.start(context, news);
                }
                break;
            case 1:
                PicsContentActivity.start(context, news);
                break;
            case 2:
                SpecialContentActivity.Companion.start(context, news);
                break;
            case 4:
                LiveBo liveBo = null;
                try {
                    // Copies the news item into a LiveBo through a JSON round trip. If that throws
                    // or gives null, the live screen is started from just the item's id and
                    // keyword.
                    liveBo = GsonUtil.fromJsonClass(GsonUtil.toJson(news), LiveBo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (liveBo != null) {
                    LiveVideoActivity.start(context, liveBo);
                } else {
                    LiveVideoActivity.start(context, news.getId(), news.getKeyword());
                }
                break;
            default:
                if (news.isAdv()) {
                    // A mall ad casts the context to MainActivity and switches its pager to page
                    // index 3, so the context must be a MainActivity here. A non-mall ad with the
                    // RW flag opens the article screen, and every other item opens the web view at
                    // its URL.
                    if (news.getMall()) {
                        ((MainActivity) context).mViewPager.setCurrentItem(3);
                        return;
                    }
                    if (news.isRW()) {
                        if (context instanceof Activity && requestCode != -999) {
                            NewsContentActivity.startForResult(context, requestCode, news, null);
                        } else {
                            NewsContentActivity.start(context, news);
                        }
                    } else {
                        SZBWebViewActivity.start(context, news.getUrl(), news);
                    }
                } else {
                    SZBWebViewActivity.start(context, news.getUrl(), news);
                }
                break;
        }
    }

    public static void openNewsDefault(Context context, NewsBo news) {
        // Passes -999 so the target screen is always started without expecting a result.
        openNews(context, news, -999, null);
    }

    // a request code of -999 means a plain start without result
    public static void startActivitySafely(Context context, Intent intent, int requestCode) {
        if (requestCode != -999) {
            // If the context is not an Activity, the cast throws. The catch then falls back to a
            // plain startActivity, so the screen still opens, just without a result.
            try {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

}
