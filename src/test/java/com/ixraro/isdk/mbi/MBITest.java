package com.ixraro.isdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.adventurers.google.Host;
import com.adventurers.google.MainActivity;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.game.ISDKPlatform;
import com.ixraro.isdk.mbi.callback.MBICallBack;
import com.ixraro.isdk.mbi.constant.MBIConstant;
import com.ixraro.isdk.mbi.manager.MBILogManager;
import com.ixraro.isdk.mbi.manager.MBIServiceManager;
import com.ixraro.isdk.mbi.util.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MBITest {
    private static final String SEP = "\u0001";
    private GameServer server;
    private MainActivity activity;
    private final AtomicInteger finished = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        activity = Host.launch();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitUploads();
        server.stop();
    }

    @Test
    public void sendBILogWritesGameEventLineThatReachesTheServer() throws Exception {
        Host.startGame(activity);
        Host.await(() -> received("sdk_start.log").size() >= 2, 10000);

        MainActivity.SendBILog("SDK_00");

        Host.await(() -> !received("game_event.log").isEmpty(), 10000);
        String line = received("game_event.log").get(0);
        assertEquals("SDK_00", columns(line)[11]);
        assertEquals("security_app_key", columns(line)[1]);
        assertTrue(lines(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "game_event.log")).contains(line));
    }

    @Test
    public void activationIsWrittenOnceAndEachLineSentOnce() throws Exception {
        init();
        init();
        Host.await(() -> finished.get() == 2 && received("sdk_start.log").size() >= 3, 10000);

        List<String> active = lines(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "active.log"));
        assertEquals(Arrays.asList(LogUtils.getActiveFirstLine(), active.get(1)), active);
        assertEquals("1001", columns(active.get(1))[11]);
        assertEquals(active, received("active.log"));
        assertEquals(LogUtils.getSDKStartFirstLine(), received("sdk_start.log").get(0));
        assertEquals(3, received("sdk_start.log").size());
    }

    @Test
    public void installReferrerBecomesOneAdsLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google&net=src&cid=1234&ag=77&kw=dragon+knight&organic"));
        init();
        init();
        Host.await(() -> finished.get() == 2 && !received("adwords.log").isEmpty(), 10000);

        List<String> ads = lines(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "adwords.log"));
        assertEquals(1, ads.size());
        String[] c = columns(ads.get(0));
        assertEquals("1000", c[11]);
        assertEquals(Arrays.asList("search", "1234", "77", "dragon knight", "-1", "-1", "-1"), Arrays.asList(c).subList(14, 21));
    }

    @Test
    public void logsGoToSdCardWhenMountedAndWritableElseToMemory() throws Exception {
        platformInit();
        File memory = new File(activity.getFilesDir(), "cmbi/PROJECT_tt_Log/sdk_start.log");
        File sdcard = new File(Environment.getExternalStorageDirectory(), "cmbi/PROJECT_tt_Log/sdk_start.log");
        Host.await(memory::exists, 10000);
        assertFalse(sdcard.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        platformInit();
        Host.await(sdcard::exists, 10000);
        assertEquals(2, lines(memory).size());
        Host.await(() -> received("sdk_start.log").size() == 4, 10000);
    }

    @Test
    public void bindAndRechargeLinesHaveLogUtilsColumns() throws Exception {
        init();
        Host.await(() -> finished.get() == 1, 10000);

        MBILogManager.printBindLog(activity, "facebook", "u42", "1", "oid7", "Ann", "ann@example.org", "female", "18-20");
        MBILogManager.printRechargeButLog(activity, 1, 6f, "u42");

        List<String> bind = lines(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "bind.log"));
        assertEquals(1, bind.size());
        String[] b = columns(bind.get(0));
        assertEquals("1008", b[11]);
        assertEquals(Arrays.asList("Ann", "ann@example.org", "u42", "female", "oid7"), Arrays.asList(b).subList(14, 19));
        assertEquals(Arrays.asList("18-20", "facebook", "1"), Arrays.asList(b).subList(20, 23));

        List<String> recharge = lines(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "recharge_but.log"));
        assertEquals(LogUtils.getRechargeButFirstLine(), recharge.get(0));
        String[] r = columns(recharge.get(1));
        assertEquals(Arrays.asList("1004", "v1.8"), Arrays.asList(r).subList(11, 13));
        assertEquals(Arrays.asList("1", "6.0", "u42"), Arrays.asList(r).subList(14, 17));
        Host.await(() -> received("recharge_but.log").size() == 2 && received("bind.log").size() == 1, 10000);
    }

    /** a server that takes the upload and never answers: the uploader gives up, and the lines go with the next upload */
    @Test
    public void uploadGivesUpOnAServerThatNeverAnswersAndItsLinesGoNextTime() throws Exception {
        server.stop();
        URI url = URI.create(Host.metaData("mbi.upload_url"));
        try (ServerSocket silent = new ServerSocket(url.getPort(), 50, InetAddress.getByName(url.getHost()))) {
            silent.setSoTimeout(10000);
            init();
            Host.await(() -> finished.get() == 1, 10000);
            try (Socket held = silent.accept()) {
                silent.close();
                Host.awaitUploads();
            }
        }
        server = Host.server();
        MBILogManager.printGameEventLog(activity, "AFTER");
        Host.awaitUploads();

        assertEquals(1, received("game_event.log").size());
        assertEquals(lines(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "active.log")), received("active.log"));
        assertEquals(lines(new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "sdk_start.log")), received("sdk_start.log"));
    }

    private void init() throws Exception {
        MBIServiceManager.getInstance().init(activity, "PROJECT_tt_Log", false, "security_app_key", Host.metaData("mbi.upload_url"), new MBICallBack() {
            @Override
            public void onFinished() {
                finished.incrementAndGet();
            }
        });
    }

    private void platformInit() {
        Bundle bundle = new Bundle();
        bundle.putString("mbiLog", "PROJECT_tt_Log");
        ISDKPlatform.getInstance().init(activity, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(ISDKException exception) {
            }
        });
    }

    private List<String> received(String file) {
        List<String> lines = server.mbiLines.get(file);
        if (lines == null) {
            return new ArrayList<String>();
        }
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    private static String[] columns(String line) {
        return line.split(SEP, -1);
    }
}
