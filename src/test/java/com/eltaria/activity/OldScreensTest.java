/*
 * Robolectric tests that each build one screen or fragment, work it through its views and check
 * what it shows or starts. setUp starts the replacement server through Screens and sets up the
 * application's shadow so that service binds made while the screens run do not fail. After that,
 * each test builds its own activity or host activity. The tests share only that shadow setup and
 * the application's preferences.
 */
package com.eltaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bean.NewsBo;
import com.eltaria.Screens;
import com.eltaria.adapter.AdsPagerAdapter;
import com.eltaria.fragment.GovernmentMesCountFragment2;
import com.gmedia.dayooapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens of the older version that joined the build open and show their content. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept because no test here reads its recorded requests.
        Screens.startServer();
        // the push SDK (started once an earlier test accepted the agreement) binds its services:
        // they cannot be bound here, as their declarations are not in the app's manifest
        Application app = RuntimeEnvironment.getApplication();
        // Declaring these four services unbindable makes the shadow refuse binds to them instead
        // of resolving them.
        for (String service : new String[]{"com.taobao.accs.ChannelService", "com.taobao.accs.data.MsgDistributeService",
                "org.android.agoo.accs.AgooService", "com.umeng.message.UmengIntentService"}) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
        // Binds to the component named "service" are answered with a null binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "service"), null);
        // With this false, unbindService does not call onServiceDisconnected on the connection it
        // releases.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @Test
    public void imagesPageThroughAndCloseWithoutPictures() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class);
        intent.putStringArrayListExtra("param_image_urls", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
        // Position 1 is zero-based, so the second of the three images opens first and the
        // indicator reads position + 1 over the list size.
        intent.putExtra("param_current_position", 1);
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        TextView indicator = images.findViewById(R.id.txt_indicator);
        assertEquals("2/3", indicator.getText().toString());
        ((ViewPager) images.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class);
        // With no image list extra, the activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ImagesActivity.class, empty).setup().get().isFinishing());
    }

    @Test
    public void userCenterShowsItsRowsAndOpenExtrasOnly() throws Exception {
        // commit() writes synchronously, so the activity built next reads both extras in onCreate:
        // one with open "1" and one with open "0".
        RuntimeEnvironment.getApplication().getSharedPreferences("appExtra", Context.MODE_PRIVATE).edit()
                .putString("appExtra", "{\"app_usercenter_extra\":[{\"open\":\"1\",\"name\":\"天气\",\"url\":\"https://example.org/w\"},"
                        + "{\"open\":\"0\",\"name\":\"彩票\",\"url\":\"https://example.org/c\"}]}").commit();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        List<String> texts = Screens.visibleTexts(center);
        // The list is the failure message, so a missing row shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("个人中心", "点击登录", "我的收藏", "设置", "天气")));
        assertFalse(texts.contains("彩票"));
        assertFalse(texts.contains("离线下载"));
    }

    @Test
    public void governmentCountGridsShowTheDepartments() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GovernmentMesCountFragment2 count = new GovernmentMesCountFragment2();
        // commitNow runs the transaction synchronously, so getView() is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, count).commitNow();
        // the layout it shares with the live GovernmentMesCountFragment keeps these grids hidden
        Adapter districts = ((GridView) count.getView().findViewById(R.id.gv_gzqs)).getAdapter();
        // There are 11 district entries, and index 3 is the fourth.
        assertEquals(11, districts.getCount());
        assertEquals("天河区", districts.getItem(3));
        assertEquals(38, ((GridView) count.getView().findViewById(R.id.gv_znbm)).getAdapter().getCount());
    }

    @Test
    public void adPageShowsItsTitleAndOpensItsNews() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // The adapter's pages are fragments added into the pager through the manager, so the pager
        // is given an id.
        pager.setId(R.id.pager);
        host.setContentView(pager);
        NewsBo news = new NewsBo();
        news.setId("1001");
        AdsPagerAdapter adapter = new AdsPagerAdapter(host.getSupportFragmentManager());
        // One page: its image, its title, an empty third array and the news that a click opens.
        adapter.setData(new String[]{"ad.jpg"}, new String[]{"广告一"}, new String[0], new NewsBo[]{news});
        pager.setAdapter(adapter);
        // The idle time lets the page fragment attach and lay out before its text is read.
        Screens.idle(200);
        assertTrue(Screens.visibleTexts(host).contains("广告一"));
        // The host adds no fragments of its own, so the only one is the ad page.
        Fragment page = host.getSupportFragmentManager().getFragments().get(0);
        page.getView().findViewById(R.id.layout_all).performClick();
        // This checks only that an activity was started, not which one.
        assertTrue(shadowOf(host).getNextStartedActivity() != null);
    }
}
