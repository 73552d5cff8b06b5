/*
 * Tests Model's JSON reading and its Sugar ORM helpers on Dcr and Company rows parsed with
 * Model.fromJson. Netlib is initialised with the Robolectric application before each test. The
 * tests cover parsing server fields, upserting by uuid, the SYNC flag that Model.save and an
 * entity's own save set differently, lookup by uuid, quoting uuids for a query and deleting a
 * parsed row.
 */
package br.com.selrelor.netlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.netlib.Netlib;

import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Before
    public void setUp() {
        Netlib.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1", "api");
    }

    @Test
    public void fromJsonReadsServerRowsAndSavingThemAgainReplaces() throws Exception {
        // The second row has no company and an unparsable date, so the test can check that such a
        // field is left null instead of failing the whole parse.
        JSONArray json = new JSONArray("[{\"Id\":\"d-1\",\"DatEmpresaId\":\"c-1\",\"Codigo\":\"R1\","
                + "\"Data\":\"2026-03-04T00:00:00\",\"Excluido\":false,\"Local\":true},"
                + "{\"Id\":\"d-2\",\"Data\":\"bad date\"}]");

        List<Dcr> dcrs = Model.fromJson(json, Dcr.class);

        assertEquals("d-1", dcrs.get(0).getUuid());
        assertEquals("c-1", dcrs.get(0).getCompanyId());
        assertEquals("R1", dcrs.get(0).getCode());
        assertEquals("2026-03-04", new SimpleDateFormat("yyyy-MM-dd").format(dcrs.get(0).getDate()));
        // Local is true in the JSON, yet a row read this way is not reported as local.
        assertFalse(dcrs.get(0).isLocal());
        assertNull(dcrs.get(1).getDate());
        // A parsed row gets a sync date even though the JSON has none.
        assertNotNull(dcrs.get(0).getSyncDate());

        SugarRecord.save(dcrs.get(0));
        // The same uuid parsed again and saved replaces the stored row, so the count by UUID stays
        // 1.
        SugarRecord.save(Model.fromJson(json, Dcr.class).get(0));
        assertEquals(1, Model.count(Dcr.class, "UUID = ?", "d-1"));
    }

    @Test
    public void saveMarksALocalChangeAndFindsItBack() throws Exception {
        Company company = Model.fromJson(new JSONArray("[{\"Id\":\"c-9\",\"Descricao\":\"Acme\"}]"), Company.class).get(0);
        company.setSynchronized(true);
        // Model.save keeps the synchronized flag set above, SYNC = 1.
        Model.save(company);
        assertTrue(Model.exists(Company.class, "UUID = ? and SYNC = 1", "c-9"));

        // The entity's own save records a local change: SYNC goes back to 0 and a last change date
        // is set.
        company.save();

        Company stored = Model.findByUuid(Company.class, "c-9");
        assertEquals(company, stored);
        assertTrue(Model.exists(Company.class, "UUID = ? and SYNC = 0", "c-9"));
        assertNotNull(stored.getLastChangeDate());
        // A null uuid finds nothing instead of failing.
        assertNull(Model.findByUuid(Company.class, null));
        // Each uuid is quoted, a single quote inside one is doubled, and the uuids are joined with
        // a comma and a space, so x'y becomes 'x''y'.
        assertEquals("'c-9', 'x''y'", Model.buildUuidForQuery(java.util.Arrays.asList(stored, withUuid("x'y"))));
    }

    @Test
    public void deleteRemovesAParsedRowThatHasNoLocalId() throws Exception {
        Model.save(Model.fromJson(new JSONArray("[{\"Id\":\"c-5\"}]"), Company.class).get(0));
        Company parsed = Model.fromJson(new JSONArray("[{\"Id\":\"c-5\"}]"), Company.class).get(0);

        // parsed was never saved and has no local id, yet delete must still remove the stored c-5
        // row, going by its uuid, and return true.
        assertTrue(parsed.delete());
        assertNull(Model.findByUuid(Company.class, "c-5"));
    }

    private static Company withUuid(String uuid) {
        Company company = new Company();
        company.setUuid(uuid);
        return company;
    }
}
