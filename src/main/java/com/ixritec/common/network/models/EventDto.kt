/*
 * Makes the profile EventDto reachable under this package's name.
 */
package com.ixritec.common.network.models

typealias EventDto = com.ixritec.common.network.models.profile.EventDto
