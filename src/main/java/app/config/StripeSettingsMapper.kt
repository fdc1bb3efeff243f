package app.config

import app.playback.media.toAbsoluteUrl
import app.preview.stripe.StripesConfig
import com.renrevel.dataconfig.StripeConfig

object StripeSettingsMapper {
    /**
     * url is passed through toAbsoluteUrl. Height, width, interval and count are copied
     * unchanged.
     */
    internal fun StripeConfig.toStripeSettings() =
        StripesConfig(
            stripeHeight = stripeHeight,
            stripeWidth = stripeWidth,
            interval = interval,
            count = count,
            url = url.toAbsoluteUrl()
        )
}
