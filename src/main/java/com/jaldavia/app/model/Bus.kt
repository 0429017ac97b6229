/*
 * App-wide stream of the place whose rain radar is to be shown: screens post a place with
 * showSplashLocation, the main screen and the radar map subscribe to splashLocationPublisher.
 */
package com.jaldavia.app.model

import com.jaldavia.app.location.JaldaViaLocation
import io.reactivex.rxjava3.subjects.PublishSubject

val splashLocationPublisher: PublishSubject<JaldaViaLocation> = PublishSubject.create()

fun showSplashLocation(location: JaldaViaLocation) {
    splashLocationPublisher.onNext(location)
}
