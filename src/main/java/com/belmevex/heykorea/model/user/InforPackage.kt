/*
 * Holds a package's id, sale percentage, price and currency.
 */
package com.belmevex.heykorea.model.user

data class InforPackage (val id: Int, val salePercent: Int, val price: Long, val currency: String)
