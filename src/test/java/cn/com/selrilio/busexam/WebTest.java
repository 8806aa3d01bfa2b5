/*
 * Tests the web screen and the payment helpers it uses. The about page loads in a WebView whose
 * client keeps http and https links inside the view and hands pay links to the AliPay flow. That
 * flow's result comes back as handler messages that show a toast and may reload the page. The
 * remaining tests check PayResult parsing, RsaSigner signing and verification with generated keys,
 * and the project's Base64 against the JDK encoder.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.com.selrilio.busexam.pay.Base64;
import cn.com.selrilio.busexam.pay.PayResult;
import cn.com.selrilio.busexam.pay.RsaSigner;

import com.alipay.android.app.sdk.AliPay;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppTest {
    static WebviewActivity aboutPage() throws Exception {
        android.app.Activity main = register(newEmail(), "secret");
        menu(main, "关于我们");
        return (WebviewActivity) next(main);
    }

    static ProgressBar horizontalProgress(View view) {
        // Depth-first search for the first determinate ProgressBar in the view tree.
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            return (ProgressBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = horizontalProgress(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pageLoadsShowsProgressAndFollowsHttpLinks() throws Exception {
        WebviewActivity page = aboutPage();
        assertEquals("关于我们", page.getSupportActionBar().getTitle());
        WebView web = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // The about page URL uses a fixed host rather than server.baseUrl().
        assertEquals("http://appadmin.example/wap_service/page/1", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient() instanceof UrlLoadingWebViewClient);

        shadow.getWebChromeClient().onProgressChanged(web, 50);
        PlayerTest.idleFor(10);
        // Page progress 50 shows as 5000, so the bar is scaled by 100.
        assertEquals(5000, horizontalProgress(page.getWindow().getDecorView()).getProgress());

        // True means the client loads the link itself in the same WebView; https links go the same
        // way.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://appadmin.example/wap_service/page/9"));
        assertEquals("http://appadmin.example/wap_service/page/9", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://appadmin.example/wap_service/page/8");
        assertEquals("https://appadmin.example/wap_service/page/8", shadow.getLastLoadedUrl());
    }

    @Test
    public void payLinkUnpaidThenPaid() throws Exception {
        WebviewActivity page = aboutPage();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // With the stub answering unpaid, the toast reports an unfinished payment and the page is
        // not reloaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipay://pay/order=42");
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // answerPaid(true) makes the next payment succeed, which shows a toast and reloads once;
        // the finally block sets it back to false so later tests see unpaid.
        AliPay.answerPaid(true);
        try {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipay://pay/order=43");
            waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, shadowOf(web).getReloadInvocations());
        } finally {
            AliPay.answerPaid(false);
        }

        // Message 1 with an empty payload and message 2 with an unclosed status both leave the
        // latest toast text empty.
        page.handler.obtainMessage(1, "").sendToTarget();
        page.handler.obtainMessage(2, "resultStatus={4000").sendToTarget();
        PlayerTest.idleFor(10);
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultParsing() {
        // Fields take the form key={value}; result keeps everything up to its outer closing brace,
        // nested braces included.
        PayResult paid = new PayResult("resultStatus={9000};memo={成功};result={partner=\"1\";sign={x}}");
        paid.parse();
        assertEquals("9000", paid.resultStatus);
        assertEquals("成功", paid.memo);
        assertEquals("partner=\"1\";sign={x}", paid.result);
        // Input with no fields leaves status and memo as empty strings, not null.
        PayResult none = new PayResult("broken");
        none.parse();
        assertEquals("", none.resultStatus);
        assertEquals("", none.memo);
    }

    @Test
    public void rsaSignAndVerify() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        String privateKey = Base64.encode(pair.getPrivate().getEncoded());
        // The PKCS#8 private key is passed as Base64; verify must fail for changed data and for
        // another pair's public key, and a key string sign cannot use yields null.
        String sign = RsaSigner.sign("order=42", privateKey);
        assertTrue(RsaSigner.verify("order=42", sign, Base64.encode(pair.getPublic().getEncoded())));
        assertFalse(RsaSigner.verify("order=43", sign, Base64.encode(pair.getPublic().getEncoded())));
        assertFalse(RsaSigner.verify("order=42", sign, Base64.encode(other.getPublic().getEncoded())));
        assertNull(RsaSigner.sign("order=42", "bm90IGEga2V5"));
    }

    @Test
    public void base64PaddingRoundTrips() {
        // Lengths 3, 4 and 5 cover no padding, "==" and "="; bytes start at -5, so negative values
        // are included.
        for (int length = 3; length <= 5; length++) {
            byte[] raw = new byte[length];
            for (int i = 0; i < length; i++) {
                raw[i] = (byte) (i * 97 - 5);
            }
            String encoded = Base64.encode(raw);
            assertEquals(java.util.Base64.getEncoder().encodeToString(raw), encoded);
            assertArrayEquals(raw, Base64.decode(encoded));
        }
    }
}
