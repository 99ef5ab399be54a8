/*
 * Stand-in for the base library's model base class (com.missu.base.db): the common type of the
 * app's list models, Serializable so that a model travels as an intent extra.
 */
package com.missu.base.db;

import java.io.Serializable;

public class BaseOrmModel implements Serializable {
}
