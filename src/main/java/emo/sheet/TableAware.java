package emo.sheet;

import app.model.sheet.Formula;

/**
 * An object over a range of a sheet (a table) that can give its whole range, header included, as
 * a formula (a reference such as =Sheet1!$A$1:$C$9).
 */
public interface TableAware {

    Formula buildFormula();
}
