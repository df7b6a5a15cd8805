/*
 * An AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.oh.framework.app.base

import androidx.appcompat.app.AppCompatActivity

open class BaseAppCompatActivity : AppCompatActivity()
