/*
 * Stand-in for Svarog's CodeList (Svarog is the maker's platform, served by no registry).
 * A code list is an object of the CODES table with parent 0; its codes are its children.
 */
package com.prtech.svarog;

import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchCriterion.DbCompareOperand;

import java.util.HashMap;

public class CodeList extends SvCore {

	public CodeList(SvCore core) {
		super(core);
	}

	public CodeList(String sessionId) throws SvException {
		super(sessionId);
	}

	public HashMap<Long, String> getCodeCategoriesId(String locale) {
		HashMap<Long, String> categories = new HashMap<>();
		for (DbDataObject codeList : codesUnder(0L).getItems())
			categories.put(codeList.getObject_id(), I18n.getText(locale, (String) codeList.getVal("LABEL_CODE")));
		return categories;
	}

	public DbDataArray getCodeListBase(Long codeListId) {
		return sorted(codesUnder(codeListId), "SORT_ORDER");
	}

	private static DbDataArray codesUnder(Long parentId) {
		return select(getTypeIdByName(CODES), new DbSearchCriterion("PARENT_ID", DbCompareOperand.EQUAL, parentId));
	}
}
