package app.ads.events

/**
 * Looks up TrackSelectionViewModel for owner, using the given qualifier and parameters. It does
 * this on every invoke.
 */
class TrackSelectionViewModelProvider(
    private val owner: c.t.g0,
    private val qualifier: o.f.c.k.a?,
    private val parameters: (() -> Any?)?
) : () -> c.t.d0 {

    override fun invoke(): c.t.d0 {
        return resolveTrackSelectionViewModel()
    }

    private fun resolveTrackSelectionViewModel(): c.t.d0 {
        return o.f.b.b.d.a.a.a(owner, qualifier, TrackSelectionViewModel::class, parameters)
    }
}
