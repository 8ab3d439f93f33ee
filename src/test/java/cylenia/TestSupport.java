/*
 * Shared by every test class: constants matching the seeded session and objects, one
 * ApplicationServices instance, and helpers that register a farmer with fixed personal data, open
 * an application and save a form through the service.
 */
package cylenia;

import static org.junit.Assert.assertTrue;

import com.prtech.svarog.SvException;
import com.prtech.svarog.SvReader;
import com.prtech.svarog_common.DbDataObject;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/** The seed's session and ids, and the calls that set up a farmer and an application through the service. */
class TestSupport {

	static final String SESSION = "c0ffee00-0000-4000-8000-000000000001";
	static final long USER = 301L, APP_TYPE = 401L;
	static final long TYPE_OF_INVESTMENT = 411L, LOCATION = 412L, INVESTMENT_DATA = 413L, LINE_ITEMS = 414L;

	static final ApplicationServices services = new ApplicationServices();

	/**
	 * Returns the response's entity as text; a response with no entity gives "null".
	 */
	static String text(Response response) {
		return String.valueOf(response.getEntity());
	}

	/**
	 * Puts alternating names and values into a form map; an odd count throws.
	 */
	static MultivaluedMap<String, String> form(String... keysAndValues) {
		MultivaluedMap<String, String> form = new MultivaluedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			form.add(keysAndValues[i], keysAndValues[i + 1]);
		return form;
	}

	/**
	 * All personal data except the ID number, tax number and SOP type is fixed, for example the
	 * address Ilindenska 12, which tests later read back.
	 */
	static Response register(String idNo, String taxNo, String ftypeSop) {
		return services.registerIpardFarmer(null, SESSION, USER, "null", idNo, taxNo, "Петар", "Петровски", "M", "individual", ftypeSop,
				"Ilindenska 12", "Kavadarci", "KAV", "070123456", "null", "null", "null");
	}

	/**
	 * Null when no farmer has that ID number.
	 */
	static DbDataObject farmer(String idNo) throws SvException {
		return new Reader().searchForObject(SvReader.getTypeIdByName("FARMER"), "ID_NO", idNo, new SvReader(SESSION));
	}

	/** A new farmer with that ID number and an application of the seed's type; gives the application's id. */
	static long application(String idNo) throws SvException {
		register(idNo, "null", "small");
		String answer = text(services.createIpardApp(SESSION, farmer(idNo).getObject_id(), APP_TYPE, null));
		assertTrue(answer, answer.startsWith("ok"));
		// The answer is "ok" followed directly by the id, so "ok512" gives 512.
		return Long.parseLong(answer.substring(2));
	}

	static Response saveForm(long appId, long measureId, String formType, String... keysAndValues) throws Exception {
		return services.saveObjectForm(null, SESSION, appId, measureId, formType, form(keysAndValues));
	}
}
