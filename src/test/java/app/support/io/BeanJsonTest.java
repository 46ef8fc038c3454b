/*
 * Checks that BeanJson turns a ColDataDTO into JSON whose columnName and data keys hold its two
 * values, and that optStringOrDefault returns the default for a missing key.
 */
package app.support.io;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import midavia.sdaresthttp.dto.ColDataDTO;

public class BeanJsonTest {

    @Test
    public void beanBecomesJsonAndIsReadBack() throws Exception {
        JSONObject json = new JSONObject(BeanJson.beanToJson(new ColDataDTO("NAME", "Ann")).toString());
        assertEquals("NAME", BeanJson.optString(json, "columnName"));
        assertEquals("Ann", BeanJson.optValue(json, "data"));
        assertEquals("x", BeanJson.optStringOrDefault(json, "missing", "x"));
    }
}
