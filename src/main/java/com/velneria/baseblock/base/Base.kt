/*
 * An empty open class that other classes can extend.
 */
package com.velneria.baseblock.base

open class Base
