/*
 * Evaluates a numeric formula held as a queue of postfix-ordered tokens, where each non-numeric
 * operand names a form element by its model position key. evaluate copies the tokens into a work
 * queue, pushes numbers onto a BigDecimal stack and applies each operator to the top two values.
 * Operand names go through resolveToken, which caches matched elements, and then getElementValue,
 * which turns a value into a number string according to the element's type. calculate returns the
 * result, or null when the formula can't be computed; isValid runs the same pass in validation
 * mode.
 */
package com.pelvara.app.oa.approval.base;

import android.text.TextUtils;

import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

public class MathCalculator {
    /**
     * Never consumed, since each evaluation works on a copy in pendingTokens.
     */
    private LinkedBlockingQueue<String> tokens; // 公式的tokens
    private LinkedBlockingQueue<String> pendingTokens = new LinkedBlockingQueue<>(); // tokens缓冲区
    /**
     * Not cleared between evaluations, so elements matched once are reused by later calls.
     */
    private Map<String, IElement> elementCache = new HashMap<>();
    private Stack<BigDecimal> valueStack = new Stack<>(); // 计算用的栈

    public MathCalculator(LinkedBlockingQueue<String> tokens) {
        this.tokens = tokens;
    }

    public BigDecimal calculate(Collection<IElement> elements, String position) throws RuntimeException {
        return evaluate(elements, false, position);
    }

    /**
     * Counts distinct operand tokens, numbers and element keys alike; for example, the tokens a,
     * a, 2, +, * give 2.
     */
    public int countOperands() {
        List<String> operands = new ArrayList<>();
        for (String token : tokens) {
            if (!"+-*/%^()".contains(token) && !operands.contains(token)) {
                operands.add(token);
            }
        }
        return operands.size();
    }

    /**
     * True when any token equals the element's model position key, meaning the formula depends on
     * that element; a null element or null model gives false.
     */
    public boolean referencesElement(IElement element) {
        for (String token : tokens) {
            if (element != null && element.getModel() != null && token.equals(element.getModel().propertiesPosition())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A malformed formula shows up as a RuntimeException, such as EmptyStackException when an
     * operator finds fewer than two values. The exception is logged and false is returned. A zero
     * divisor does not make the formula invalid here.
     */
    public boolean isValid(Collection<IElement> elements, String position) {
        try {
            evaluate(elements, true, position);
            return true;
        } catch (RuntimeException e) {
            PelvaraLog.error(MathCalculator.class, e.getMessage());
            return false;
        }
    }

    public void clearCache() {
        elementCache.clear();
        elementCache = null;
    }

    private BigDecimal evaluate(Collection<IElement> elements, boolean isValidation, String position) {
        // Zero also serves as the fallback pushed by an operator whose result can't be computed: a
        // zero divisor, or a NaN or infinite power.
        BigDecimal value = new BigDecimal("0");
        if (tokens.isEmpty()) {
            return value;
        }
        // The work queue and the stack are reset and refilled from tokens, so the same instance
        // can be evaluated repeatedly.
        pendingTokens.clear();
        valueStack.clear();
        pendingTokens.addAll(tokens);
        String token;
        boolean isFormInvalid = false;
        int operatorCount = 0;
        boolean zeroDivisor = false;
        for (; (token = pendingTokens.poll()) != null; ) {
            if ("+-*/%^()".contains(token)) {
                operatorCount++;
                BigDecimal tmp = value;
                // The right operand is popped first. For the tokens 10, 4, - the pops give right=4
                // and left=10, and the result is 6.
                BigDecimal right = valueStack.pop();
                BigDecimal left = valueStack.pop();
                switch (token.charAt(0)) {
                    case '+':
                        tmp = left.add(right);
                        break;
                    case '-':
                        tmp = left.subtract(right);
                        break;
                    case '*':
                        tmp = left.multiply(right);
                        break;
                    case '/':
                        if (right.doubleValue() != 0) {
                            // Quotients keep ten decimal places, rounded half up: 1/3 gives
                            // 0.3333333333.
                            tmp = left.divide(right, 10, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // In validation mode a zero divisor just yields 0, so the formula
                            // still counts as valid. Otherwise it is flagged, and the result
                            // becomes null after the loop, with a toast.
                            if (!isValidation) {
                                zeroDivisor = true;
                            }
                        }
                        break;
                    case '%':
                        if (right.doubleValue() != 0) {
                            tmp = left.remainder(right);
                        } else {
                            if (!isValidation) {
                                zeroDivisor = true;
                            }
                        }
                        break;
                    case '^':
                        // Powers are computed in double; a NaN or infinite result, as for
                        // (-8)^0.5, leaves the fallback 0.
                        double pow = Math.pow(left.doubleValue(), right.doubleValue());
                        if (!Double.isNaN(pow) && !Double.isInfinite(pow)) {
                            tmp = BigDecimal.valueOf(pow);
                        }
                        break;
                    default:
                        break;
                }
                valueStack.push(tmp);
            } else {
                try {
                    // Numeric literals are pushed directly; a token that fails to parse is treated
                    // as an element key.
                    BigDecimal tmp = new BigDecimal(token);
                    valueStack.push(tmp);
                } catch (NumberFormatException e) {
                    String str = resolveToken(token, elements, position);
                    // An empty or null operand value stops evaluation and makes the result null. A
                    // non-numeric string instead throws NumberFormatException out of evaluate.
                    if (!TextUtils.isEmpty(str)) {
                        if (!TextUtils.isEmpty(str)) {
                            valueStack.push(new BigDecimal(str));
                        }
                    } else {
                        isFormInvalid = true;
                        break;
                    }
                }
            }
        }

        if (isFormInvalid) {
            return null;
        }

        if (zeroDivisor) {
            App.showToast("除数不能为0");
            return null;
        }

        // A result is popped only when at least one token was not an operator and the stack holds
        // a value. For example, 3, 4, + has three tokens and one operator, and gives 7.
        if (operatorCount != tokens.size() && !valueStack.isEmpty()) {
            return valueStack.pop();
        }
        return null;
    }

    /**
     * Looks up the element whose model position equals the token, checking elementCache first. A
     * token that matches no element resolves to "0", so an unknown key adds zero instead of
     * invalidating the formula.
     */
    private String resolveToken(String token, Collection<IElement> elements, String position) {
        if (elementCache.containsKey(token)) {
            return getElementValue(elementCache.get(token), position);
        }
        for (IElement element : elements) {
            if (element != null && element.getModel() != null && token.equals(element.getModel().propertiesPosition())) {
                elementCache.put(token, element);
                return getElementValue(element, position);
            }
        }
        return "0";
    }

    /**
     * Returns null or "" when there is no usable value, which makes evaluate return null. "number"
     * needs a String value, "subform" takes the child form's sum for position, "period" uses the
     * auto-calculated time, and "control" reads a Map value under the model's formula key. Any
     * other type, and a null element, give "".
     */
    public static String getElementValue(IElement element, String position) {
        if (element != null){
            if ("number".equals(element.getType())) {
                Object val = element.getValue();
                if (val != null) {
                    if (val instanceof String) {
                        return (String) val;
                    } else {
                        return "";
                    }
                } else {
                    return null;
                }
            } else if ("subform".equals(element.getType())) {
                ChildFormExpandableElement subForm = (ChildFormExpandableElement) element;
                BigDecimal decimal = subForm.calculateSum(position);
                if (decimal == null) {
                    return null;
                }
                return decimal.toPlainString();
            } else if ("period".equals(element.getType())) {
                Object obj = element.getValue();
                if (obj instanceof TimeGroupItemModel) {
                    return "" + ((TimeGroupItemModel) obj).getAutoCalculateTime().doubleValue();
                } else {
                    return null;
                }
            } else if ("control".equals(element.getType())) {
                Object o = element.getValue();
                String formulaKey = element.getModel().propertiesFormulaKey();
                if (o instanceof Map) {
                    Map<String, Object> maps = (Map<String, Object>) o;
                    // Any non-null entry is turned into a string, so an Integer 5 becomes "5"; a
                    // missing key gives "".
                    Object val = maps.get(formulaKey);
                    if (val != null) {
                        val = String.valueOf(val);
                    }
                    if (val != null) {
                        return (String) val;
                    } else {
                        return "";
                    }
                }
                return "";
             } else {
                return "";
            }
        } else {
            return "";
        }
    }
}
