/*
 * Carries a numeric result and an expression string for a form function, built either directly
 * from a BigDecimal or from a map with "result" and "exp" keys.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class FunctionResultModel implements Serializable {
    @Expose
    private BigDecimal result;
    @Expose
    private String exp = "";

    public FunctionResultModel(BigDecimal result) {
        this.result = result;
    }

    public FunctionResultModel(Map r) {
        if (r.containsKey("result")) {
            try {
                // The value is cast to String and trimmed before parsing, so " 12.50 " becomes
                // 12.50; text that does not parse falls back to zero and the message is logged.
                this.result = new BigDecimal(((String) r.get("result")).trim());
            } catch (NumberFormatException e) {
                this.result = new BigDecimal("0");
                PelvaraLog.error(FunctionResultModel.class, e.getMessage());
            }
        }
        if (r.containsKey("exp")) {
            this.exp = (String) r.get("exp");
        }
    }

    public BigDecimal getResult() {
        // A result that was never set, as when the map lacks "result", reads as zero.
        return result == null ? BigDecimal.ZERO : result;
    }

    public FunctionResultModel setResult(BigDecimal result) {
        this.result = result;
        return this;
    }

    public String getExp() {
        return exp;
    }

    public FunctionResultModel setExp(String exp) {
        this.exp = exp;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FunctionResultModel that = (FunctionResultModel) o;

        // exp is compared only when this side's exp is non-null; BigDecimal.equals also weighs
        // scale, so 1.0 and 1.00 differ.
        if (exp != null && !exp.equals(that.exp)) return false;
        return !(result != null ? !result.equals(that.result) : that.result != null);

    }

}
