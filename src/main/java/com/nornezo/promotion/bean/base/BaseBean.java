/*
 * Serializable root type giving subclasses a fixed serialVersionUID.
 */
package com.nornezo.promotion.bean.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = -6002358996231426653L;
}
