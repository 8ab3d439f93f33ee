/*
 * Looks up single Svarog records with equality filters and returns the first match, or null when
 * nothing matches. Each lookup builds a DbSearchExpression of EQUAL criteria and runs it through
 * the caller's SvReader against one object type, taking item 0 of the result. The type is resolved
 * by name through SvReader.getTypeIdByName, given as a fixed numeric id, or passed in by the
 * caller. No state is kept between calls, and the caller owns the SvReader. getApplicant instead
 * fetches directly by object id.
 */
package cylenia;

import com.prtech.svarog.SvException;
import com.prtech.svarog.SvReader;
import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.prtech.svarog_common.DbSearchExpression;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Stateless, so one instance can serve any number of lookups as long as each call supplies its own
 * SvReader.
 */
public class Reader {

    // Logging
    static final Logger log4j = LogManager.getLogger(Reader.class.getName());

    /**
     * Searches FARMER records whose IPARD_NO equals ipardCode; when several match, only the first
     * in the order SvReader returns them is used and the rest are ignored.
     */
    public DbDataObject getIpardApplicant(String ipardCode, SvReader svReader) throws SvException {

        DbDataObject result = null;
        DbSearchExpression getApplicant = new DbSearchExpression();
        DbSearchCriterion filterByIpardNo = new DbSearchCriterion("IPARD_NO", DbCompareOperand.EQUAL, ipardCode);
        getApplicant.addDbSearchItem(filterByIpardNo);
        DbDataArray searchResult = svReader.getObjects(getApplicant, SvReader.getTypeIdByName("FARMER"), null, 0, 0);
        // An empty result leaves result null, so callers get null rather than an exception for an
        // unknown code; the same pattern repeats in every lookup below.
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    /**
     * Searches SUPPLIERS by exact NAME equality and returns the first hit.
     */
    public DbDataObject getSupplier(String name, SvReader svReader) throws SvException {

        DbDataObject result = null;
        DbSearchExpression getSuppl = new DbSearchExpression();
        DbSearchCriterion filterByName = new DbSearchCriterion("NAME", DbCompareOperand.EQUAL, name);
        getSuppl.addDbSearchItem(filterByName);
        DbDataArray searchResult = svReader.getObjects(getSuppl, SvReader.getTypeIdByName("SUPPLIERS"), null, 0, 0);
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    /**
     * Looks up an APPLICATION_TYPE record by its LABEL_CODE.
     */
    public DbDataObject getAppType(String labelCode, SvReader svReader) throws SvException {

        DbDataObject result = null;
        DbSearchExpression getAppType = new DbSearchExpression();
        DbSearchCriterion filterByLabel = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, labelCode);
        getAppType.addDbSearchItem(filterByLabel);
        DbDataArray searchResult = svReader.getObjects(getAppType, SvReader.getTypeIdByName("APPLICATION_TYPE"), null, 0, 0);
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    /**
     * Looks up a SUPPORT_TYPE record by its LABEL_CODE.
     */
    public DbDataObject getSupportType(String labelCode, SvReader svReader) throws SvException {
        DbDataObject result = null;
        DbSearchExpression getSupportType = new DbSearchExpression();
        DbSearchCriterion filterByLabel = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, labelCode);
        getSupportType.addDbSearchItem(filterByLabel);
        DbDataArray searchResult = svReader.getObjects(getSupportType, SvReader.getTypeIdByName("SUPPORT_TYPE"), null, 0, 0);
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    public DbDataObject getFormType(String labelCode, SvReader svReader) throws SvException {
        DbDataObject result = null;
        DbSearchExpression getFormType = new DbSearchExpression();
        DbSearchCriterion filterByLabel = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, labelCode);
        getFormType.addDbSearchItem(filterByLabel);
        // The type is a fixed numeric id rather than a name lookup, so this query depends on that
        // id matching the target database's type registry.
        DbDataArray searchResult = svReader.getObjects(getFormType, 63L, null, 0, 0);
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    public DbDataObject getFormFieldType(String labelCode, SvReader svReader) throws SvException {
        DbDataObject result = null;
        DbSearchExpression getFormFieldType = new DbSearchExpression();
        DbSearchCriterion filterByLabel = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, labelCode);
        getFormFieldType.addDbSearchItem(filterByLabel);
        // Same pattern as getFormType, but against a different fixed type id.
        DbDataArray searchResult = svReader.getObjects(getFormFieldType, 64L, null, 0, 0);
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    public DbDataObject getScreenForm(String labelCode, SvReader svReader) throws SvException {
        DbDataObject result = null;
        DbSearchExpression getScreenForm = new DbSearchExpression();
        // Filters on OBJECT_LABEL_CODE rather than LABEL_CODE, and runs against the SUPPORT_TYPE
        // type.
        DbSearchCriterion filterByLabel = new DbSearchCriterion("OBJECT_LABEL_CODE", DbCompareOperand.EQUAL, labelCode);
        getScreenForm.addDbSearchItem(filterByLabel);
        DbDataArray searchResult = svReader.getObjects(getScreenForm, SvReader.getTypeIdByName("SUPPORT_TYPE"), null, 0, 0);
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    public DbDataObject getLabel(String labelCode, String localeId, SvReader svReader) throws SvException {
        DbDataObject result = null;
        DbSearchExpression findLabel = new DbSearchExpression();
        DbSearchCriterion byLabelCode = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, labelCode);
        DbSearchCriterion byLocaleId = new DbSearchCriterion("LOCALE_ID", DbCompareOperand.EQUAL, localeId);
        findLabel.addDbSearchItem(byLabelCode);
        findLabel.addDbSearchItem(byLocaleId);
        // Both the code and the locale criteria go into one expression. Unlike the other lookups,
        // which pass null, this call passes the current time as the reference date.
        DbDataArray searchResult = svReader.getObjects(findLabel, 54L, new DateTime(), 0, 0);
        if (searchResult.getItems().size() > 0) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    public DbDataObject getApplicant(Long objectId, SvReader svReader) throws SvException {
        DbDataObject applicant = svReader.getObjectById(objectId, SvReader.getTypeIdByName("FARMER"), new DateTime());
        // A missing object, a null id, or an id of 0 all count as not found. For example, a
        // returned object whose object id is 0 yields null, just as a null object does.
        if (applicant == null || applicant.getObject_id() == null || applicant.getObject_id().longValue() == 0) { return null; }
        return applicant;
    }

    /**
     * Generic form of the lookups above: objToSearch is the type id and columnToSearch the column
     * compared for equality with valueToSearch.
     */
    public DbDataObject searchForObject(long objToSearch, String columnToSearch, String valueToSearch, SvReader svReader) throws SvException {

        // This placeholder is replaced by the getObjects result before it is read.
        DbDataArray searchResult = new DbDataArray();
        DbDataObject result = null;
        try {

            DbSearchExpression expr = new DbSearchExpression();
            expr.addDbSearchItem(new DbSearchCriterion(columnToSearch, DbCompareOperand.EQUAL, valueToSearch));
            searchResult = svReader.getObjects(expr, objToSearch, null, 0, 0);
            ArrayList<DbDataObject> list = searchResult.getItems();
            if (list.size() > 0)
                result = list.get(0);
        }
        catch (Exception ex) {
            System.out.println("Error in it.getSQLExpression()");
            ex.printStackTrace();
            // After printing the stack trace, the same exception is rethrown, so the caller still
            // sees the failure and no partial result is returned.
            throw ex;
        }
        return result;

    }

    /**
     * Same query as searchForObject, but it returns only the first match's object id, or null when
     * nothing matches.
     */
    public Long searchForObjectId(long objToSearch, String columnToSearch, String valueToSearch, SvReader svReader) throws SvException {

        DbDataArray searchResult = new DbDataArray();
        Long result = null;
        try {

            DbSearchExpression expr = new DbSearchExpression();
            expr.addDbSearchItem(new DbSearchCriterion(columnToSearch, DbCompareOperand.EQUAL, valueToSearch));
            searchResult = svReader.getObjects(expr, objToSearch, null, 0, 0);
            ArrayList<DbDataObject> list = searchResult.getItems();
            if (list.size() > 0)
                result = list.get(0).getObject_id();
        }
        catch (Exception ex) {
            System.out.println("Error in it.getSQLExpression()");
            ex.printStackTrace();
            // Rethrows after printing, so a failed query surfaces to the caller instead of looking
            // like no match.
            throw ex;
        }
        return result;

    }
}
