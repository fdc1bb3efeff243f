/*
 * Runs the block on a fresh Builder, then returns its build result.
 */
package player.core

fun dataSourceDescription(initializer: DataSourceDescription.Builder.() -> Unit)
        = DataSourceDescription.Builder().apply(initializer).build()
