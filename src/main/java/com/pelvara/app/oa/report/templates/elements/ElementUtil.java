/*
 * Builds the form element for one template node. The node's type code is mapped to an element
 * type, and each recognized type gets its own element class wrapping the same model.
 */
package com.pelvara.app.oa.report.templates.elements;

import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.model.EType;

public class ElementUtil {

    public static AbstractElement createElement(EModel eModel) {
        AbstractElement element = null;
        EType eType = EType.map(eModel.getType());
        // DATE and DATETIME both produce a DateElement. A type with no case here leaves element
        // null, so the caller gets null back.
        switch (eType) {
            case TEXTAREA:
                element = new TextElement( eModel );
                break;
            case NUMBER:
                element = new NumberElement( eModel );
                break;
            case RADIO:
                element = new SingleChoiceElement( eModel );
                break;
            case CHECKBOX:
                element = new MultiChoiceElement( eModel );
                break;
            case SELECT:
                element = new DropListElement( eModel );
                break;
            case DATE:
                element = new DateElement(eModel);
                break;
            case DATETIME:
                element = new DateElement(eModel);
                break;
            case AMOUNT:
                element = new AmountElement(eModel);
                break;
        }
        return element;
    }
}
