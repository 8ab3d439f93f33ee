/*
 * Stand-in for Svarog's I18n (Svarog is the maker's platform, served by no registry).
 * Texts of the label objects (type 54); a code with no label is its own text.
 */
package com.prtech.svarog;

import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.prtech.svarog_common.DbSearchExpression;

public class I18n {

	public static String getText(String labelCode) {
		return getText(SvConf.getDefaultLocale(), labelCode);
	}

	public static String getText(String locale, String labelCode) {
		DbDataObject label = label(locale, labelCode);
		return label == null || label.getVal("LABEL_TEXT") == null ? labelCode : label.getVal("LABEL_TEXT").toString();
	}

	public static String getLongText(String labelCode) {
		DbDataObject label = label(SvConf.getDefaultLocale(), labelCode);
		return label == null || label.getVal("LABEL_DESCR") == null ? getText(labelCode) : label.getVal("LABEL_DESCR").toString();
	}

	private static DbDataObject label(String locale, String labelCode) {
		DbSearchExpression byCode = new DbSearchExpression();
		byCode.addDbSearchItem(new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, labelCode));
		byCode.addDbSearchItem(new DbSearchCriterion("LOCALE_ID", DbCompareOperand.EQUAL, locale));
		return SvCore.first(54L, byCode);
	}
}
