/*
 * Prints receipts on a SUNMI handheld through the shared PrinterHelper singleton, driven by JSON
 * strings passed from the web layer. execute() first rejects non-SUNMI devices, then routes the
 * action name to one of four print methods, always with the first argument as the JSON payload.
 * Each print method parses its payload, sets alignment and text size per line, and finishes by
 * feeding paper. The shared helpers supply separator lines, two-column line padding, exact float
 * sums and trailing-zero trimming. init() must run before printRefund(), because that method reads
 * payment names from the map that init() fills.
 */
package com.lorbedor.test;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SunmiPrinter implements IFeature {
    /**
     * Text sizes passed to printText: FontSize for body lines, Bigsize for separators, headings
     * and amounts, and titleSize for the project name on the printYt receipt.
     */
    public  int FontSize = 28;
    public  int Bigsize = 48;
    public int BigTitleSize = 43;
    public int titleSize = 60;

    /**
     * Maps pay_type codes "0" to "5" to payment names for the refund slip; it stays null until
     * init() runs.
     */
    Map<String,String> paymentMap = null;

    @Override
    public String execute(IWebview iWebview, String s, String[] strings) {
        // Only devices whose Build.BRAND is exactly "SUNMI" print locally; any other device gets
        // code -1 with a message asking to use the cloud printer, and nothing is printed.
        String brand= Build.BRAND;
        if(!"SUNMI".equals(brand)){
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",-1);
            jsonObject.put("msg","无本地打印机，请求云打印机");
            return JSUtil.wrapJsVar( jsonObject.toJSONString());
        }
        if(PrinterHelper.getInstance().getPrinterPaper()=="58mm"){
            FontSize=26;
        }

        // The action name selects the printer method, and strings[0] must hold that method's JSON.
        if("printYt".equals(s)){
              printYt(strings[0]);
        }

        if("printTempOrder".equals(s)){
            printTempOrder(strings[0]);
        }
        if("printOrder".equals(s)){
            printOrder(strings[0]);
        }
        if("printRefund".equals(s)){
            printRefund(strings[0]);
        }
        // Code 200 is returned after whichever branch ran, including when the action name matched
        // none of the four.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("code",200);
        jsonObject.put("message","打印成功");
        return JSUtil.wrapJsVar( jsonObject.toJSONString());
    }

    /**
     * A 24-dash line on the wide paper branch or 16 dashes on the narrow one, printed at Bigsize
     * so it spans the paper width.
     */
    private  void printLine(){
        String str;
        if(PrinterHelper.getInstance().getPrinterPaper()!="58mm"){
         str="------------------------\n";
        }else str="----------------\n";
        PrinterHelper.getInstance().printText(str, Bigsize,false, false );
    }


    /**
     * Same widths as printLine, but drawn with em dashes for a heavier divider around tables and
     * totals.
     */
    private  void printStrongLine(){
        String str;
        if(PrinterHelper.getInstance().getPrinterPaper()!="58mm"){
            str="————————————————————————\n";
        }else str="————————————————\n";
        PrinterHelper.getInstance().printText(str, Bigsize,false, false );
    }

    /**
     * Unit names by code, filled in init() alongside paymentMap.
     */
    Map<String,String> units =null;
    @Override
    public void init(AbsMgr absMgr, String s) {
        // Runs before any execute() call, so both lookup maps exist when a print method needs
        // them.
        units  =new HashMap<String,String>();
        units.put("1","件");
        units.put("2","包");
        units.put("3","袋");
        units.put("4","盒");
        units.put("5","瓶");
        units.put("6","箱子");
        units.put("7","罐子");

        paymentMap =new HashMap<String, String>();
        paymentMap.put("0","微信");
        paymentMap.put("1","银联");
        paymentMap.put("2","支付宝");
        paymentMap.put("3","现金");
        paymentMap.put("4","其他");
        paymentMap.put("5","信用");
    }



    @Override
    public void dispose(String s) {

    }




    /**
     * Prints the electronic settlement slip: a header and buyer block, a four-column goods table
     * with a totals row, then discount, payment, cargo owner, historical credit and a QR code of
     * barCode. The payload needs buyerInformation, cargoOwnerInformation and
     * osOrder.orderDetailsList.
     */
    public void printYt(String json) {
        JSONObject jsonObject= JSONObject.parseObject(json);
        String barCode = jsonObject.getString("barCode");
        JSONObject buyer = jsonObject.getJSONObject("buyerInformation");
        JSONObject cargoOwner = jsonObject.getJSONObject("cargoOwnerInformation");
        JSONObject order = jsonObject.getJSONObject("osOrder");
        JSONArray orderDetails = order.getJSONArray("orderDetailsList");
         PrinterHelper.getInstance().setAlign(1);
         PrinterHelper printerHelper=PrinterHelper.getInstance();
         String carNum=buyer.getString("carNum");


         // The project name is printed centered and bold at titleSize, since alignment 1 was set
         // just above.
         printerHelper.printText(jsonObject.getString("projectName")+"\n",titleSize, true, false );
         printerHelper.printText("电子结算交易单\n",FontSize, true, false );
         printerHelper.setAlign(0);
         printerHelper.printText("买主：" + buyer.getString("name") + "\n",FontSize, false, false);
         printerHelper.printText("买主手机号：" + buyer.getString("phone") + "\n",FontSize, false, false );
         if(carNum!=null&&!"".equals(carNum)){
             printerHelper.printText("车牌号：" + carNum + "\n",FontSize, false, false );
         }
            printLine();
            printerHelper.printText("交易时间：" + order.getString("createDate") + "\n", FontSize,false, false );
            printerHelper.printText("交易单号：" + order.getString("orderCode") + "\n",FontSize, false, false );
            printStrongLine();
          // This array is reused as the header row, then rewritten for each detail row and for the
          // totals row, so all rows share the same four equal-width columns.
          String[]  texts={"品种","单价(元/斤)","数量(斤)","小计(元)"};
            int[] colsWidth = {1, 1, 1,1};
            int[] aligns = { 0, 1, 1,2};
            printerHelper.printTable(texts, colsWidth, aligns );
            printLine();
            float totalPrice=0.0f;
           float totalWeight=0.0f;
            for(int i=0;i<orderDetails.size();i++){
                JSONObject orderDetail=(JSONObject)orderDetails.get(i);
                String commodityName=orderDetail.getString("commodityName");
                float unitPrice=orderDetail.getFloatValue("unitPrice");
                float weight=orderDetail.getFloatValue("weight");
                float itemTotal=orderDetail.getFloatValue("totalPrice");
                texts[0]=commodityName;
                // Floats go through string concatenation and then subZeroAndDot, so 12.0 prints as
                // "12" and 3.5 stays "3.5".
                texts[1]= subZeroAndDot(unitPrice+"") ;
                texts[2]=subZeroAndDot(weight+"");
                texts[3]=subZeroAndDot(itemTotal+"");
                // Totals use add() instead of plain float addition, so each sum goes through the
                // decimal form of each value; for example 1.1 + 2.2 is added as decimals 3.3
                // before converting back.
                totalPrice=add(totalPrice,itemTotal);
                totalWeight=add(totalWeight,weight);
                printerHelper.printTable(texts, colsWidth, aligns );
            }
            printLine();
            // The totals row leaves the unit price column empty and shows the summed weight and
            // summed subtotals.
            texts[0]="合计";
            texts[1]=subZeroAndDot("");
            texts[2]=subZeroAndDot(totalWeight+"");
            texts[3]=subZeroAndDot(totalPrice+"");

            printerHelper.printTable(texts, colsWidth, aligns );
            printStrongLine();


            printerHelper.printText("优惠金额："+order.getString("discountPrices")+"\n",FontSize,false,false);
            // The orderCtualPrice field is printed under the payment-method label, and only when
            // it is present and non-empty.
            String orderCtualPrice=order.getString("orderCtualPrice");
            if(orderCtualPrice!=null&&!"".equals(orderCtualPrice)){
                printerHelper.printText("支付方式："+orderCtualPrice+"\n",FontSize,false,false);
            }
            printLine();
            String carNum2=cargoOwner.getString("carNum");
            printerHelper.printText("货主："+cargoOwner.getString("name")+"\n",FontSize,false,false);
            printerHelper.printText("货主手机号："+cargoOwner.getString("phone")+"\n",FontSize,false,false);
            // The cargo owner's plate line is printed only when carNum is non-empty, just as for
            // the buyer above.
            if(carNum2!=null&&!"".equals(carNum2)){
                printerHelper.printText("车牌号："+cargoOwner.getString("carNum")+"\n",FontSize,false,false);
            }
            printLine();
            // Credit is printed as a raw float string, without the zero trimming used in the
            // table.
            float credit=jsonObject.getFloatValue("credit");
            printerHelper.printText("历史赊欠金额："+credit+"\n",FontSize,false,false);
            printLine();
          PrinterHelper.getInstance().setAlign(1);
          // The barCode value is printed as a centered QR code at the end of the receipt, just
          // before the paper feed.
          PrinterHelper.getInstance().printQr(barCode,10, 3);
        printerHelper.feedPaper();
    }




    /**
     * Converts an integer amount in fen to yuan by exact division by 100: 1250 becomes 12.5, 1200
     * becomes "12" and 5 becomes "0.05".
     */
    public  String changeF2Y (int amount ) {
        return subZeroAndDot( BigDecimal.valueOf(amount).divide(new BigDecimal(100)).toString() );
    }

    /**
     * Pads text1 with spaces so text2 ends at a fixed character width, 22 by default or 15 on the
     * narrow branch, then appends str; the count uses String.length(), not printed width.
     */
    private  String  printLeftRight(String text1,String text2,String str){
        int num=22;
        if(PrinterHelper.getInstance().getPrinterPaper()=="58mm"){
            num=15;
        }

        // When the two texts together fill the width, they are joined with one space and no
        // padding.
        if (text1.length() + text2.length() >=num) {
            return text1+" "+text2+str;
        }
        // Example: quantity "3斤" (2 chars) and "12元" (3 chars) give 22 - 2 - 3 - 1 = 16 spaces, a
        // 21-character line.
        int index=num- text1.length() - text2.length() - 1;
        for(int b=0;b<index;b++) {
            text1+=" ";
        }
        text1+=text2;
        return text1+str;
    }


    /**
     * Prints a repayment slip: shop name, customer, date, optional remarks, then discount, repaid
     * and outstanding amounts in bold, the payment method, cashier and phone.
     */
    public void printRefund(String json){
        System.out.println("还款的："+json);
        JSONObject jsonObject= JSONObject.parseObject(json);
        String shop_name=jsonObject.getString("shop_name");
        String date=jsonObject.getString("date");
        String remarks=jsonObject.getString("remarks");
        String payment=jsonObject.getString("payment");
        String noyet=jsonObject.getString("noyet");
        String  pay_type=jsonObject.getString("pay_type");
        String casher=jsonObject.getString("casher");
        String tel=jsonObject.getString("tel");
        String buyer_name=jsonObject.getString("buyer_name");
        String discount_amount=jsonObject.getString("discount_amount");
        PrinterHelper.getInstance().setAlign(1);
        PrinterHelper.getInstance().printText( shop_name+"\n\n",Bigsize, true, false);
        PrinterHelper.getInstance().setAlign(0);
        PrinterHelper.getInstance().printText("还款票据\n", Bigsize,true, false);
        PrinterHelper.getInstance().setAlign(0);
        PrinterHelper.getInstance().printText("客户姓名:"+buyer_name+"\n", FontSize, false, false);
        PrinterHelper.getInstance().setAlign(0);
        PrinterHelper.getInstance().printText("还款时间:"+date+"\n", FontSize, false, false);
        if(remarks!=null&&!"".equals(remarks)){
            PrinterHelper.getInstance().setAlign(0);
            PrinterHelper.getInstance().printText("备注:"+remarks+"\n", Bigsize, false, false);
        }

        PrinterHelper.getInstance().printText("优惠:"+discount_amount+"元\n", Bigsize, true, false);
        PrinterHelper.getInstance().printText("还款金额:"+subZeroAndDot(payment)+"元\n", Bigsize, true, false);
        PrinterHelper.getInstance().printText("未还金额:"+subZeroAndDot(noyet)+"元\n", Bigsize, true, false);
        // The payment name comes from paymentMap, filled in init(); a code outside "0" to "5" gets
        // no entry and prints as "null".
        PrinterHelper.getInstance().printText("收款方式:"+paymentMap.get(jsonObject.getString("pay_type"))+"\n", FontSize, false, false);
        PrinterHelper.getInstance().printText("收银员:"+casher+"\n", FontSize, false, false);
        PrinterHelper.getInstance().setAlign(1);
        PrinterHelper.getInstance().printText("联系电话:"+tel+"\n", FontSize, false, false);
        PrinterHelper.getInstance().feedPaper();

    }


    /**
     * Prints a sales ticket: header and daily order number, order and customer details, one block
     * per item, totals, amount received, optional credit, payment text, remarks, a QR code of
     * trade_url, and the return-policy line.
     */
    private void printOrder(String order) {
        JSONObject jsonObject= JSONObject.parseObject(order);
        System.out.println(order);
        JSONObject buyer=jsonObject.getJSONObject("buyer");
        String create_date=jsonObject.getString("create_date");
        String name=buyer.getString("name");
        String day_num=jsonObject.getString("day_num");
        String order_sn=jsonObject.getString("order_sn");
        String order_code=jsonObject.getString("order_code");
        String pay_date=jsonObject.getString("pay_date");
        String pays_text=jsonObject.getString("pays_text");
        float payment=jsonObject.getFloatValue("payment");
        float discount=jsonObject.getFloatValue("discount");
        float price=jsonObject.getFloatValue("price");
        String  remarks=jsonObject.getString("remarks");
        System.out.println(remarks);
        PrinterHelper.getInstance().setAlign(1);
        PrinterHelper.getInstance().printText( "交易小票"+"\n\n",Bigsize, true, false);
        PrinterHelper.getInstance().setAlign(2);
        // The daily sequence number is right-aligned in bold above the order details.
        PrinterHelper.getInstance().printText("第"+day_num+"单"+"\n", FontSize, true, false);
        PrinterHelper.getInstance().setAlign(0);
        printLine();
        PrinterHelper.getInstance().printText("订单编号:"+ order_code+"\n", FontSize, false, false);
        PrinterHelper.getInstance().printText("下单时间:"+create_date+"\n", FontSize, false, false);
        PrinterHelper.getInstance().printText("支付时间:"+pay_date+"\n", FontSize, false, false);
        PrinterHelper.getInstance().printText("顾客姓名:"+name+"\n", FontSize, false, false);
        String  car_number="";
        if(!"".equals(car_number)){
            PrinterHelper.getInstance().printText("车牌号:"+car_number+"\n", FontSize, false, false);
        }
         JSONArray goods=jsonObject.getJSONArray("goods");
        printLine();
        float total=0;
        for(int i=0;i<goods.size();i++){
          JSONObject item=(JSONObject)goods.get(i);
          String  commodity_name=item.getString("commodity_name");
            PrinterHelper.getInstance().printText(commodity_name+"\n", Bigsize, true, false);
            String total_price=item.getString("total_price");
            float total_priceNum=item.getFloatValue("total_price");
            float num=item.getFloatValue("num");
            float weight=item.getFloatValue("weight");
          String quantity;
          String unitPrice;
            // An item is shown per piece only when num is positive and weight is zero; every other
            // case, including both zero, uses weight and its unit name.
            if(num>0&&weight==0){//按件
                quantity= subZeroAndDot(item.getString("num"))+item.getString("num_unit_name");
                unitPrice= subZeroAndDot(item.getString("price"))+"元"+"/"+item.getString("num_unit_name");

            }else {
                quantity=subZeroAndDot(item.getString("weight"))+item.getString("weight_unit_name");
                unitPrice=subZeroAndDot(item.getString("price"))+"元"+"/"+item.getString("weight_unit_name");

            }
            // The quantity goes on the left and the item total on the right of one bold line,
            // padded by printLeftRight.
            PrinterHelper.getInstance().printText( printLeftRight(quantity,subZeroAndDot(total_price)+"元","")+"\n", Bigsize, true, false);
            PrinterHelper.getInstance().printText( unitPrice+"\n", FontSize, false, false);
            // The ticket total is summed from the items' total_price with add(), not taken from
            // the payload's price.
            total=add(total,total_priceNum);
        }
        printLine();
        PrinterHelper.getInstance().setAlign(2);
        // Amounts in this footer use two fixed decimals, unlike the trimmed figures in the item
        // lines.
        PrinterHelper.getInstance().printText( "总计:"+ String.format("%.2f", total)+"元"+"\n", FontSize, true, false);
        PrinterHelper.getInstance().setAlign(2);
        if(discount>0){
            PrinterHelper.getInstance().printText( "优惠:"+ String.format("%.2f", discount)+"元"+"\n", FontSize, true, false);
        }
        PrinterHelper.getInstance().setAlign(2);
        PrinterHelper.getInstance().printText( "订单金额:"+ String.format("%.2f", price)+"元"+"\n", FontSize, true, false);
        printStrongLine();
        PrinterHelper.getInstance().setAlign(0);

        PrinterHelper.getInstance().printText("实收:"+ String.format("%.2f", payment)+"元"+"\n", Bigsize, false, false);

        // The credit line appears only when credit is positive, and its amount is trimmed with
        // subZeroAndDot.
        if(jsonObject.getFloatValue("credit")>0){
            PrinterHelper.getInstance().printText("赊欠:"+ subZeroAndDot(jsonObject.getString("credit"))+"元"+"\n", Bigsize, true, false);
        }
        PrinterHelper.getInstance().printText("收款方式:"+pays_text+"\n", FontSize, false, false);

        PrinterHelper.getInstance().printText("联系地址:示例地址\n", FontSize, false, false);
        PrinterHelper.getInstance().setAlign(0);
        System.out.println(!"".equals(remarks));
        System.out.println(!"null".equals(remarks));
        // Remarks are skipped when absent, empty, or the literal text "null".
        if(remarks!=null&&!"".equals(remarks)&&!"null".equals(remarks)){
            PrinterHelper.getInstance().printText("备注:"+remarks+"\n", Bigsize, false, false);
        }
        PrinterHelper.getInstance().setAlign(1);

        String trade_url=jsonObject.getString("trade_url");
        // A QR code of trade_url is printed only when the field is present and non-empty.
        if(!"".equals(trade_url)&&trade_url!=null){
            PrinterHelper.getInstance().printQr(trade_url, 6, 1);
        }

        PrinterHelper.getInstance().setAlign(1);
        PrinterHelper.getInstance().printText("退货凭此小票，无小票概不退货\n\n", FontSize, true, false);
        PrinterHelper.getInstance().feedPaper();
    }

    /**
     * Parses the payload and feeds paper; nothing else is printed for this action.
     */
    private void printTempOrder(String params) {
        JSONObject jsonObject= JSONObject.parseObject(params);
        PrinterHelper.getInstance().feedPaper();

    }

    // 浮点型加法
    public   float add(float value1, float value2) {
        // Each float is turned into its shortest decimal string before summing, so BigDecimal adds
        // the values as they appear in that string rather than their binary expansions; the result
        // is rounded back to a float.
        BigDecimal b1 = new BigDecimal(Float.toString(value1));
        BigDecimal b2 = new BigDecimal(Float.toString(value2));
        return b1.add(b2).floatValue();
    }

    /**
     * 使用java正则表达式去掉多余的.与0
     */
    public  static String subZeroAndDot(String s) {
        // Only strings with a dot after the first character are trimmed: "12.500" becomes "12.5",
        // "3.0" becomes "3", while "100" and ".5" are returned unchanged.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }


    /**
     * Subtraction counterpart of add(), using the same string-based BigDecimal conversion.
     */
    public float sub(float v1,float v2) {
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.subtract(b2).floatValue();
    }

}
