package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallavan.thxrmyy.pub.activity.app.pay.alipay.AlipayResult;
import com.dallavan.thxrmyy.pub.model.PayPreVo;

import org.junit.Test;

public class PayRulesTest {

    @Test
    public void alipayResultReadsStatusAndMemo() {
        AlipayResult result = new AlipayResult("resultStatus={4000};memo={系统繁忙;请稍后再试};result={partner=\"1\"&sign={x}}");
        result.parse();
        assertEquals("4000", result.getResultStatus());
        assertEquals("系统繁忙;请稍后再试", result.getMemo());

        AlipayResult empty = new AlipayResult("resultStatus={9000};memo={};result={}");
        empty.parse();
        assertEquals("9000", empty.getResultStatus());
        assertEquals("", empty.getMemo());

        AlipayResult none = new AlipayResult(null);
        none.parse();
        assertNull(none.getResultStatus());
    }

    @Test
    public void otherPayOnlyWhenCashIsLeftAfterParkInsurance() {
        PayPreVo budget = new PayPreVo();
        budget.xjje = "50.00";
        assertFalse(budget.isOtherPay());
        budget.yqyb = new PayPreVo.Yqyb();
        budget.yqyb.cashMoney = "0.00";
        assertFalse(budget.isOtherPay());
        budget.yqyb.cashMoney = "15.00";
        assertTrue(budget.isOtherPay());
    }
}
