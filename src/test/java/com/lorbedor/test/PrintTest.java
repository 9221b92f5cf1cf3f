/*
 * Sends print jobs through MainActivity's _dcloud JavaScript bridge and checks the lines received
 * by a StandInPrinter that is bound as the printer service. sunmi() registers that printer for the
 * service intent, sets the device brand and fills the bridge field, so it must run before print().
 * unbind() disconnects every bound connection and resets the build values after each test. The
 * expectations cover column layout, money formatting, totals, QR codes, the paper feed for an
 * empty job, font sizes on narrow paper and the -1 code for another brand.
 */
package com.lorbedor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import io.dcloud.feature.internal.sdk.SDK;

import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import woyou.aidlservice.jiuiv5.StandInPrinter;

public class PrintTest extends AppTest {
    private static final String ORDER = "{'day_num':'7','buyer':{'name':'王'},'trade_url':'trade-7','goods':["
            + "{'commodity_name':'苹果','num':'3','weight':'0','num_unit_name':'箱','price':'12.50','total_price':'37.50'},"
            + "{'commodity_name':'白菜','num':'0','weight':'10.5','weight_unit_name':'斤','price':'1.20','total_price':'12.60'}]}";
    /**
     * Collects every font size passed to printText, sorted and without duplicates; it is filled by
     * the printer built in sunmi().
     */
    private final TreeSet<Float> sizes = new TreeSet<>();
    private SDK.Bridge bridge;

    private StandInPrinter sunmi(int paperMm) {
        ShadowBuild.setBrand("SUNMI");
        StandInPrinter printer = new StandInPrinter(paperMm) {
            @Override
            public void printText(String text, float size, boolean bold, boolean underline) {
                sizes.add(size);
                super.printText(text, size, bold, underline);
            }
        };
        // Binding to an intent with PrinterHelper's package and action now connects to this
        // printer instance. Consent and a looper drain follow so the connection is delivered
        // before the bridge is fetched.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setPackage(PrinterHelper.SERVICE_PACKAGE)
                .setAction(PrinterHelper.SERVICE_ACTION), new ComponentName(PrinterHelper.SERVICE_PACKAGE, "Printer"), printer);
        consent();
        shadowOf(Looper.getMainLooper()).idle();
        bridge = (SDK.Bridge) shadowOf(web(start(MainActivity.class))).getJavascriptInterface("_dcloud");
        return printer;
    }

    private int print(String action, String json) throws Exception {
        // Single quotes in the test JSON become double quotes, and the object is passed as the
        // only element of a JSON array string, the argument form that exec takes.
        String answer = bridge.exec("SunmiPrinter", action, new JSONArray().put(json.replace('\'', '"')).toString());
        // The answer is a JSON string literal whose content is itself an object, so it is decoded
        // twice before code is read, for example 200 on success.
        return new JSONObject((String) new JSONTokener(answer).nextValue()).getInt("code");
    }

    private static void has(StandInPrinter printer, String... expected) {
        List<String> lines = printer.lines();
        for (String line : expected) {
            // A printed line matches when, after trimming, it equals the expected text either
            // exactly or once runs of spaces are collapsed to one. Expectations built with repeat
            // therefore check the exact padding, while single-spaced ones ignore column widths.
            assertTrue(line + " in " + lines, lines.stream().map(String::trim)
                    .anyMatch(l -> l.equals(line) || l.replaceAll(" +", " ").equals(line)));
        }
    }

    @After
    public void unbind() {
        for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
            // Delivers a disconnect to each bound connection; Build is reset so a brand or model
            // set in one test does not carry into the next.
            connection.onServiceDisconnected(null);
        }
        ShadowBuild.reset();
    }

    @Test
    public void printOrderPrintsItemsTotalAndQr() throws Exception {
        StandInPrinter printer = sunmi(80);
        assertEquals(200, print("printOrder", ORDER));
        // 37.50 + 12.60 gives the 50.10 total, while item prices drop trailing zeros, so 12.50
        // prints as 12.5. On 80 mm paper, 14 spaces separate the first item from its price and the
        // rule is 24 dashes.
        has(printer, "3箱" + " ".repeat(14) + "37.5元", "12.5元/箱", "10.5斤" + " ".repeat(11) + "12.6元", "1.2元/斤",
                "总计:50.10元", "[QR] trade-7", "------------------------");
    }

    @Test
    public void printRefundNamesThePaymentType() throws Exception {
        StandInPrinter printer = sunmi(80);
        print("printRefund", "{'buyer_name':'李','payment':'100.50','noyet':'20.00','pay_type':'2'}");
        has(printer, "客户姓名:李", "还款金额:100.5元", "未还金额:20元", "收款方式:支付宝");
    }

    @Test
    public void printYtPrintsRowsTotalsAndBarCode() throws Exception {
        StandInPrinter printer = sunmi(80);
        print("printYt", "{'barCode':'YT-9','buyerInformation':{'name':'赵'},'cargoOwnerInformation':{},"
                + "'osOrder':{'orderDetailsList':[{'commodityName':'土豆','unitPrice':1.5,'weight':20.5,'totalPrice':30.75},"
                + "{'commodityName':'萝卜','unitPrice':1.5,'weight':11.5,'totalPrice':17.25}]}}");
        // The totals add up the rows: weights 20.5 + 11.5 = 32 and prices 30.75 + 17.25 = 48.
        has(printer, "买主：赵", "品种 单价(元/斤) 数量(斤) 小计(元)", "土豆 1.5 20.5 30.75", "萝卜 1.5 11.5 17.25", "合计 32 48",
                "[QR] YT-9");
    }

    @Test
    public void printTempOrderFeedsPaperAndOtherBrandsGetMinusOne() throws Exception {
        ShadowBuild.setModel("T2");
        StandInPrinter printer = sunmi(80);
        // The app's own serviceConnection must be among the bound connections.
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(app().serviceConnection));
        assertEquals(200, print("printTempOrder", "{}"));
        // An empty temporary order prints only three blank lines.
        assertEquals(List.of("", "", ""), printer.lines());
        ShadowBuild.setBrand("XIAOMI");
        // With the brand set to XIAOMI the bridge answers -1, and the line count staying at 3
        // shows that nothing new reached the printer.
        assertEquals(-1, print("printOrder", ORDER));
        assertEquals(3, printer.lines().size());
    }

    @Test
    public void narrowPaperUsesSmallerFontRulesAndWidth() throws Exception {
        StandInPrinter printer = sunmi(58);
        print("printOrder", ORDER);
        // On 58 mm paper the padding shrinks to 7 spaces and the rule to 16 dashes, and only the
        // sizes 26 and 48 are used.
        has(printer, "3箱" + " ".repeat(7) + "37.5元", "----------------");
        assertEquals("[26.0, 48.0]", sizes.toString());
    }
}
