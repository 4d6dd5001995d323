/*
 * Backs a recording's details screen. It holds the editable category and description, exposes
 * formatted bindable values for data binding, and writes edits back to the camera. Setting
 * recordingInfo fills in recordingMetadata, selectedCategory and description. Edits then go
 * through setters that notify their binding ids. saveDetails compares the edits against
 * recordingMetadata and calls VapixConnection.setDetails only when something differs. While it
 * runs, saveInProgress is set, and an observer mirrors that flag into saveIndicator.
 */
package com.dortedex.bwc.details

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData
import com.dortedex.bwc.BR
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsDetails
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.connection.metadata.categories.Category
import com.dortedex.bwc.connection.metadata.recordings.RecordingMetadata
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.util.Device
import com.dortedex.bwc.util.GPSHelper
import com.dortedex.bwc.util.ObservableViewModel
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.vapix3.VapixDevice

open class DetailsViewModel(application: Application) : ObservableViewModel(application) {
    val app = application
    /**
     * Built on first access and then kept. It falls back to a default Device() when the
     * application is not a BWAApplication or has no device.
     */
    val device by lazy {
        var device = (app as? BWAApplication)?.device ?: Device()

        VapixDevice(
            device.address,
            device.port,
            device.username,
            device.password,
            device.serialNumber
        )
    }

    val detailsViewVisible by lazy {
        MutableLiveData(true)
    }

    val hideKeyboard = MutableLiveData(false)

    //Visibility of the spinning progress indicator view
    val saveIndicator = MutableLiveData(View.INVISIBLE)
    val saveInProgress = MutableLiveData(false)

    init {
        // A forever observer keeps the indicator in step with saveInProgress without needing a
        // lifecycle owner.
        saveInProgress.observeForever {
            saveIndicator.postValue(if (it) View.VISIBLE else View.INVISIBLE)
        }
    }


    // TODO: Dummy values
    val latitude = 37.7749
    /**
     * Only getOpenMapIntent reads these fixed coordinates. The location texts below come from the
     * recording's own GPS fields.
     */
    val longitude = -122.4194
    val seaLevel = 234

    @get:Bindable
    var categoriesSupported = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.categoriesSupported)
        }

    @get:Bindable
    var selectedCategory: Category? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.selectedCategory)
        }

    @get:Bindable
    var description: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.description)
        }

    @get:Bindable
    var editDescriptionMode = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.editDescriptionMode)
        }


    var recordingMetadata: RecordingMetadata? = null
    var recordingInfo: RecordingInfo? = null
        set(value) {
            // Metadata is copied first, and the category and description are then seeded through
            // their setters so bound views refresh. If the metadata is null, recordingMetadata
            // becomes null but the previous category and description stay.
            recordingMetadata = value?.metadata
            recordingMetadata?.run {
                selectedCategory = Category(category_id, category_name)
                // The qualified this is needed because inside run a bare description would mean
                // the metadata's field.
                this@DetailsViewModel.description = this.description
            }
            field = value
        }

    fun onPause() {
        detailsViewVisible.value = false
    }

    /**
     * If the camera is not connected, the view stays hidden from the last onPause.
     */
    fun onResume(isConnectedToCamera: Boolean) {
        if (isConnectedToCamera) {
            detailsViewVisible.value = true
        }
    }

    /**
     * Only ids are compared. With nothing selected the left side is null, so this is false unless
     * the given category's id is also null.
     */
    fun selected(category: Category): Boolean = (selectedCategory?.category_id == category.category_id)

    fun updateCategory(category: Category) {
        selectedCategory = category
    }

    fun updateDescription(text: CharSequence) {
        description = text.toString()
    }

    fun saveDetails(callback: (Boolean) -> Unit) {
        // For example, metadata category 3 with selection 3 and an unchanged description gives two
        // false flags. callback(true) then runs at once with no device call.
        val categoryChanged: Boolean = (selectedCategory?.category_id != recordingMetadata?.category_id)
        val descriptionChanged: Boolean = (description != recordingMetadata?.description)

        if (!categoryChanged && !descriptionChanged) {
            //No change detected, nothing to save
            callback(true)
        } else {
            recordingInfo?.metadata?.run {
                saveInProgress.postValue(true)
                // The metadata id picks the recording. The request sends the current selection and
                // description, not only the fields that changed.
                VapixConnection.setDetails(device, id, selectedCategory?.category_id, this@DetailsViewModel.description) {
                    saveInProgress.postValue(false)
                    AnalyticsDetails.logDetailsSaved(it, categoryChanged, descriptionChanged)
                    callback(it)
                }
            }
        }
        // Posted on every path, including when nothing changed, so the keyboard is dismissed
        // either way.
        hideKeyboard.postValue(true)
    }

    /**
     * An unset LiveData value counts as not saving.
     */
    fun saveInProgress(): Boolean = (saveInProgress.value ?: false)

    fun getOpenMapIntent(): Intent = GPSHelper.getOpenMapIntent(latitude, longitude)

    fun onDescriptionClick() {
        // Notifying description before entering edit mode makes bound views reread the current
        // text.
        notifyPropertyChanged(BR.description)
        editDescriptionMode = true
    }

    fun editDescriptionDone() {
        editDescriptionMode = false
    }

    @get:Bindable
    val triggerTimeFormatted: String
        get() {
            //Format Metadata trigger time to UI format, e.g. 2018-12-11, 14:27
            return TimeFormattingUtils.formatTimeForUI(
                    app, recordingMetadata?.triggerTime() ?: "", format = "yyyy-MM-dd', 'HH:mm")
        }

    @get:Bindable
    val durationFormatted: String
        get() {
            return TimeFormattingUtils.formatDurationForUI(
                    app.resources, recordingMetadata?.starttime, recordingMetadata?.stoptime)
        }

    @get:Bindable
    val triggerType: String?
        get() = recordingMetadata?.triggerType()

    /**
     * isNullOrBlank is true for null, so this is false when there is no metadata or no non-blank
     * trigger type.
     */
    @get:Bindable
    val triggerTypeVisibility: Boolean
        get() = (!recordingMetadata?.triggerType().isNullOrBlank())

    @get:Bindable
    val categoryName: String?
        get() {
            val name = selectedCategory?.category_name
            // A missing or blank name shows the placeholder text instead.
            return if (name.isNullOrBlank()) {
                app.getString(R.string.no_category_selected)
            } else {
                name
            }
        }

    @get:Bindable
    val locationStart: String
        get() {
            // When GPSHelper.degrees returns null, the not-available text is shown.
            return GPSHelper.degrees(recordingMetadata?.gps_start_latitude, recordingMetadata?.gps_start_longitude)
                ?: app.getString(R.string.location_not_available)
        }

    @get:Bindable
    val locationEnd: String
        get() {
            return GPSHelper.degrees(recordingMetadata?.gps_stop_latitude, recordingMetadata?.gps_stop_longitude)
                ?: app.getString(R.string.location_not_available)
        }

    @get:Bindable
    val locationEnabled: Boolean
        get() {
            // Read fresh on each call. No change notification is raised here when the session
            // changes.
            val sessionData: SessionData? = ConnectionManager.sessionData
            return (sessionData?.locationDataState() == SessionData.LOCATION_DATA_ENABLED)
        }

    @get:Bindable
    val readOnlyNotes: String?
        get() {
            // A missing or blank description shows the not-entered text.
            return if (description.isNullOrBlank()) {
                app.getString(R.string.notes_not_entered)
            } else {
                description
            }
        }

}
