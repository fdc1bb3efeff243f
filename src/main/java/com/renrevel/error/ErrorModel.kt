/*
 * Describes an error shown to the user and passes it between components as a Parcelable. Only the
 * four constructor values are written and read back. The has* flags and display texts are
 * recomputed on every construction, so display text falls back to string resources when the title
 * or description is null or blank.
 */
package com.renrevel.error

import android.os.Parcel
import android.os.Parcelable
import app.ui.AppResourceAccess
import com.tvp.vodtv.mobile.R

data class ErrorModel(
    val title: String?,
    val errorDescription: String?,
    val errorId: String,
    val errorTimeOccurredMs: Long
) : Parcelable {
    val hasTitle = !title.isNullOrBlank()
    val hasDescription = !errorDescription.isNullOrBlank()
    val hasErrorId = errorId.isNotEmpty()

    fun getUnknownErrorText() = AppResourceAccess.getStringById(R.string.error_unknown)
    fun getDefaultErrorText() = AppResourceAccess.getStringById(R.string.default_error)

    /**
     * Evaluated once at construction; a blank title such as "  " yields the default error text
     * instead.
     */
    val displayTitle: CharSequence = if (hasTitle) title!! else getDefaultErrorText()

    val displayDescription: CharSequence = if (hasDescription) errorDescription!! else getUnknownErrorText()

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        out.writeString(title)
        out.writeString(errorDescription)
        out.writeString(errorId)
        out.writeLong(errorTimeOccurredMs)
    }

    class ErrorModelCreator : Parcelable.Creator<ErrorModel> {
        /**
         * errorId is non-null, so a parcel carrying null in that slot fails at the !! assertion.
         */
        override fun createFromParcel(parcel: Parcel): ErrorModel {
            return with(parcel) {
                ErrorModel(
                    title = readString(),
                    errorDescription = readString(),
                    errorId = readString()!!,
                    errorTimeOccurredMs = readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<ErrorModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        val sampleError = ErrorModel("test", "opis", "error id", 0)

        @JvmField
        val CREATOR: Parcelable.Creator<ErrorModel> = ErrorModelCreator()
    }
}
