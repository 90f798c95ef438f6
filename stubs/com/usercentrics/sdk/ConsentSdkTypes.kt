// Stand-in for the consent SDK's top-level types (options, banner layout, fonts, build info, TCF mapping and the
// service consent), which no registry serves.
package com.usercentrics.sdk

import android.graphics.Typeface
import com.usercentrics.sdk.models.common.LoggerLevel
import com.usercentrics.sdk.models.common.NetworkMode
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import kotlinx.serialization.Serializable

public data class UsercentricsOptions(
    val controllerId: String = "",
    val networkMode: NetworkMode = NetworkMode.WORLD,
    val timeoutMillis: Long = 10_000L,
    val loggerLevel: LoggerLevel = LoggerLevel.NONE
)

/** One service's consent as reported to the host. */
@Serializable
public data class UsercentricsServiceConsent(val templateId: String, val status: Boolean)

/** What the user chose in the banner. */
public enum class SaveDecision { ACCEPT_ALL, DENY_ALL, SAVE_SETTINGS }

public enum class BannerPosition { BOTTOM, CENTER }

/** How the first layer banner sits: rounded top corners at the bottom, or a floating panel with margins in dp. */
public sealed class BannerLayout {
    public object Rounded : BannerLayout()

    public data class Positioned(
        val position: BannerPosition,
        val horizontalMargin: Number? = null,
        val verticalMargin: Number? = null
    ) : BannerLayout()
}

public class CustomFont(public val regularFont: Typeface)

internal object SdkBuild {
    const val VERSION = "2.0.0"

    fun info(): String = VERSION
}

internal object SdkGlobals {
    /** Carries what the third storage migration needs from outside the storage. */
    class MigrationHelper

    private val helper = MigrationHelper()

    fun migrationHelper(): MigrationHelper = helper
}

/** A TCF purpose, feature or vendor as the UI lists it; vendor-only entries are disclosed, not consented to. */
public interface TcfItem {
    public val id: Int
    public val title: String
    public val description: String
    public val isVendorOnly: Boolean
}

public data class TcfEntry(
    override val id: Int,
    override val title: String,
    override val description: String,
    override val isVendorOnly: Boolean
) : TcfItem

public data class TcfVendorDetails(val purposeIds: List<Int>, val featureIds: List<Int>)

public data class TcfVendor(
    override val id: Int,
    override val title: String,
    val details: TcfVendorDetails
) : TcfItem {
    override val description: String get() = ""
    override val isVendorOnly: Boolean get() = false
}

/** Maps the TCF data to UI entries: purposes are consented to, features are only disclosed. */
public object TcfMapper {
    public fun mapPurposes(tcfData: TCFData): List<TcfItem> =
        tcfData.purposes.map { TcfEntry(it.id, it.name, it.purposeDescription, isVendorOnly = false) }

    public fun mapFeatures(tcfData: TCFData): List<TcfItem> =
        tcfData.features.map { TcfEntry(it.id, it.name, it.purposeDescription, isVendorOnly = true) }

    public fun mapVendors(tcfData: TCFData): List<TcfVendor> =
        tcfData.vendors.map { TcfVendor(it.id, it.name, TcfVendorDetails(it.purposeIds, it.featureIds)) }
}
