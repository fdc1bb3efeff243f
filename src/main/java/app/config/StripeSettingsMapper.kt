package app.config

import app.playback.media.toAbsoluteUrl
import app.preview.stripe.StripesConfig
import com.renrevel.dataconfig.StripeConfig

object StripeSettingsMapper {
    /**
     * count is renamed to quantity and url is passed through toAbsoluteUrl. Height, width and
     * interval are copied unchanged.
     */
    internal fun StripeConfig.toStripeSettings() =
        StripesConfig(
            height = stripeHeight,
            width = stripeWidth,
            interval = interval,
            quantity = count,
            url = url.toAbsoluteUrl()
        )
}
