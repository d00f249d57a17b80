// Stand-in for the Unity Ads SDK's player metadata: keeps nothing.
package com.unity3d.ads.metadata

import android.content.Context

class PlayerMetaData(context: Context?) {
    fun setServerId(serverId: String?) {}

    fun commit() {}
}
