// Stands in for LitePal's model base class: stores the object's fields as one row of its table.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Updates the rows matching conditions ("col=?", values...) with this object's values, or inserts one. */
    public boolean saveOrUpdate(String... conditions) {
        return LitePal.saveOrUpdate(this, conditions);
    }
}
