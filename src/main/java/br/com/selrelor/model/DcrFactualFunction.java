/*
 * Holds the per-function quantities of a DCR, each row pointing at an employee function through
 * employeeFunctionId. The one-argument findAll reads the DCR's rows that are not deleted, sorted
 * by function description. The two-argument form appends a zero-quantity row for each supplied
 * function that has no row yet. sum passes the stored rows to the base sum, and description and
 * code come from the linked function.
 */
package br.com.selrelor.model;

import android.support.annotation.NonNull;

import br.com.selrelor.netlib.model.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class DcrFactualFunction extends DcrFactual {

    @SuppressWarnings("CanBeFinal") @Expose @SerializedName("DatFuncionarioFuncaoId") private String employeeFunctionId;


    public String getEmployeeFunctionId() {

        return this.employeeFunctionId;
    }


    /**
     * Setting the link also clears the synchronized flag.
     */
    public void setEmployeeFunctionId(@NonNull String employeeFunctionId) {

        this.employeeFunctionId = employeeFunctionId;

        this.setSynchronized(false);
    }


    public EmployeeFunction getEmployeeFunction() {

        return Model.findByUuid(EmployeeFunction.class, employeeFunctionId);
    }


    public static List<DcrFactualFunction> findAll(Dcr dcr) {

        String parentId = dcr.getUuidForQuery();
        // Only DFF columns are selected; the left join with EMPLOYEE_FUNCTION only supplies the
        // sort key and keeps rows whose function is missing.
        String query = " select DFF.* from DCR_FACTUAL_FUNCTION DFF " +
            "left join EMPLOYEE_FUNCTION EF on DFF.EMPLOYEE_FUNCTION_ID = EF.UUID " +
            "where DFF.DCR_ID = " + parentId + " and DFF.DELETED = 0 " + "order by EF.DESCRIPTION collate localized";

        return Model.findWithQuery(DcrFactualFunction.class, query);
    }


    public static List<DcrFactualFunction> findAll(Dcr dcr, List<EmployeeFunction> employeeFunctions) {

        List<DcrFactualFunction> list;

        // With a null DCR the lookup below is skipped, so every supplied function gets a new row,
        // duplicates included.
        if (dcr != null) {

            list = findAll(dcr);
        }
        else {

            list = new ArrayList<>();
        }

        for (EmployeeFunction employeeFunction : employeeFunctions) {

            DcrFactualFunction function = null;

            if (dcr != null) {

                // A stored match is already in the list, so only functions without one get a row.
                // For functions F1 and F2 with a stored row for F2, the list ends as F2 stored,
                // then F1 new.
                function = Model.first(DcrFactualFunction.class, "DCR_ID = ? and EMPLOYEE_FUNCTION_ID = ? and DELETED = 0", dcr.getUuid(), employeeFunction.getUuid());
            }

            if (function == null) {

                // These rows exist only in memory; nothing here saves them.
                function = new DcrFactualFunction();

                function.setEmployeeFunctionId(employeeFunction.getUuid());

                function.setQuantity(0f);

                list.add(function);
            }
        }

        return list;
    }


    public static long sum(Dcr dcr) {

        return sum(findAll(dcr));
    }


    @Override
    public String getDescription() {

        // The linked function must be stored locally for the lookup to return it; getCode relies
        // on the same lookup.
        return getEmployeeFunction().getDescription();
    }


    @Override
    public String getCode() {

        return getEmployeeFunction().getCode();
    }
}
