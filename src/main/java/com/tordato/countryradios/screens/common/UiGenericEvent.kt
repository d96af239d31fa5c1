/*
 * A closed set of payload-free UI events, each one a singleton object.
 */
package com.tordato.countryradios.screens.common

sealed interface UiGenericEvent {
    data object UserSelectableChanged: UiGenericEvent
    data object ListPresentationTypeChanged: UiGenericEvent
}
