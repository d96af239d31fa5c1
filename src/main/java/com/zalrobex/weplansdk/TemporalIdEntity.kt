/*
 * Declares one internal interface combining the Describable, StatusFlags and Trackable contracts.
 */
package com.zalrobex.weplansdk

internal interface TemporalIdEntity : Describable, StatusFlags, Trackable
