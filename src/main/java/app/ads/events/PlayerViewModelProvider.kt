package app.ads.events

/**
 * Resolves PlaybackPosition for owner, using qualifier and parameters, on every invoke.
 */
class PlayerViewModelProvider(
    private val owner: c.t.g0,
    private val qualifier: o.f.c.k.a?,
    private val parameters: (() -> Any?)?
) : () -> c.t.d0 {

    override fun invoke(): c.t.d0 {
        return resolvePlayerViewModel()
    }

    private fun resolvePlayerViewModel(): c.t.d0 {
        return o.f.b.b.d.a.a.a(owner, qualifier, PlaybackPosition::class, parameters)
    }
}
