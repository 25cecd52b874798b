/*
 * Test screen that builds an accessory UID hex string from spinner choices and two text fields,
 * then parses it and dispatches it as an accessory event. Spinner listeners write the chosen
 * prefix parts into the activity's string fields. The generate button joins those parts with the
 * typed service ID and serial number and puts the result in the UID field. The send button reads
 * whatever is in that field, parses it into MateData, checks the service ID and hands the data to
 * AccessoryEventManager. The UID field is the only link between the two buttons, so an edited or
 * hand-typed UID is sent as it stands.
 */
package com.samsung.android.mateagent.testmode

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager
import com.samsung.android.matecommon.data.MateData
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.matecommon.library.util.StringUtil

class FakeLaunchActivity : AppCompatActivity() {
    private lateinit var accessoryUidEditText: EditText
    private lateinit var serialNumberEditText: EditText
    private lateinit var serviceIdEditText: EditText

    private lateinit var lengthSpinner: Spinner
    private lateinit var typeSpinner: Spinner
    private lateinit var versionSpinner: Spinner
    private lateinit var serviceTypeSpinner: Spinner

    // Mate UID data
    private var length = "16"
    /**
     * Together with length, these are the text parts of the UID, joined in the order length, type,
     * version, service type, service ID, serial. The spinner-driven parts keep these defaults
     * until a listener fires.
     */
    private var type = "11"
    private var version = "01"
    private var serviceType = "0003"
    /**
     * serviceId and mSerialNumber are overwritten from their text fields on every generate, so
     * these defaults never reach a generated UID.
     */
    private var serviceId = "00000000"
    private var mSerialNumber = "0000000000000000000000000000"

    /**
     * Holds the last generated or sent UID; each button overwrites it.
     */
    private var accessoryUid = ""
    private val accessoryUidBuffer = ByteArray(46)

    companion object {
        private const val TAG = "Dana_FakeLaunchActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fake_launch)
        Logger2.logInfoNoFile(TAG, "onCreate()")

        initViews()
    }

    /*
    * Initialize views
    * */
    private fun initViews() {
        Logger2.logInfoNoFile(TAG, "initViews()")

        accessoryUidEditText = findViewById<EditText>(R.id.et_fake_accessory_uid)

        lengthSpinner = findViewById<Spinner>(R.id.sp_length)
        // LengthSpinnerListener maps position 0 to "16" and any other position to "17", so this
        // array's order must match that mapping.
        lengthSpinner.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrayOf("16", "17")))
        lengthSpinner.setOnItemSelectedListener(LengthSpinnerListener(this))

        typeSpinner = findViewById<Spinner>(R.id.sp_type)
        typeSpinner.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrayOf("11")))
        typeSpinner.setOnItemSelectedListener(TypeSpinnerListener(this))

        versionSpinner = findViewById<Spinner>(R.id.sp_version)
        // Shows "1", but VersionSpinnerListener always stores "01". The type spinner likewise
        // always stores "11".
        versionSpinner.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrayOf("1")))
        versionSpinner.setOnItemSelectedListener(VersionSpinnerListener(this))

        serviceTypeSpinner = findViewById<Spinner>(R.id.sp_service_type)
        // The labels "3" and "1" map by position to "0003" and "0001" in
        // ServiceTypeSpinnerListener; reordering this array swaps the stored values.
        serviceTypeSpinner.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrayOf("3", "1")))
        serviceTypeSpinner.setOnItemSelectedListener(ServiceTypeSpinnerListener(this))

        serviceIdEditText = findViewById<EditText>(R.id.et_service_id)
        // Hints are display-only: an empty field gives an empty string on generate, not the hint
        // text.
        serviceIdEditText.setHint("3A000001")
        serialNumberEditText = findViewById<EditText>(R.id.et_serial_number)
        serialNumberEditText.setHint("07000200020000000000000A0007")
    }


    /*
    * Handles clicks on the generate and send buttons
    * */
    fun onClick(view: View) {
        when (view.getId()) {
            R.id.btn_generate_accessory_uid -> {
                Logger2.logInfoNoFile(TAG, "Generate accessory button clicked")
                // No length or hex check is made here; typed text is concatenated exactly as
                // entered.
                serviceId = serviceIdEditText.getText().toString()
                mSerialNumber = serialNumberEditText.getText().toString()
                // With default spinners and empty fields the result is "1611010003". Typing the
                // two hint values gives "1611010003" + "3A000001" +
                // "07000200020000000000000A0007".
                accessoryUid = length + type + version + serviceType + serviceId + mSerialNumber
                accessoryUidEditText.setText(accessoryUid)
            }

            R.id.btn_send_accessory_uid -> {
                Logger2.logInfoNoFile(TAG, "Send Accessory UID to Galaxy Friends button clicked")
                // Re-reads the field instead of reusing the generated value, so manual edits or a
                // UID typed without generating are what get sent.
                accessoryUid = accessoryUidEditText.getText().toString()
                if (accessoryUid.isEmpty()) {
                    Logger2.logWarnNoFile(TAG, "Accessory UID is Empty")
                    Toast.makeText(this, "Accessory UID is Empty", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    // Get Mate data and check the validity
                    val mateData = MateData.parse(
                        StringUtil.hexToBytes(accessoryUid),
                        null,
                        System.currentTimeMillis()
                    )
                    // A null parse result or a rejected service ID only logs and returns; unlike
                    // the empty case, no toast is shown.
                    if (mateData == null || !MateData.isValidServiceId(mateData.serviceId)) {
                        Logger2.logWarnNoFile(TAG, "Invalid Mate data")
                        return
                    }


                    // Send accessory ID to Galaxy Friends
                    val accessoryEventManager: AccessoryEventManager =
                        AccessoryEventManager.getInstance()
                    // The event is sent with the NFCB accessory type and a null third argument;
                    // what happens after that is decided inside AccessoryEventManager.
                    accessoryEventManager.dispatchAccessoryEvent(
                        AccessoryEventManager.AccessoryType.NFCB_ACC_TYPE,
                        mateData,
                        null
                    )
                }
            }
        }
    }

    /*
    * LENGTH spinner listener
    * */
    private class LengthSpinnerListener(
        private val activity: FakeLaunchActivity
    ) : AdapterView.OnItemSelectedListener {
        /**
         * This nested, not inner, listener gets the activity through its constructor. It can write
         * the activity's private fields because it is declared inside that class.
         */
        public override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            Logger2.logInfoNoFile(
                TAG,
                "Length Spinner onItemSelected() position : " + position
            )
            activity.length = if (position == 0) "16" else "17"
        }

        /**
         * When nothing is selected, the previously stored length stays in place.
         */
        public override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /*
    * TYPE spinner listener
    * */
    private class TypeSpinnerListener(
        private val activity: FakeLaunchActivity
    ) : AdapterView.OnItemSelectedListener {
        public override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            Logger2.logInfoNoFile(
                TAG,
                "Type Spinner onItemSelected() position : " + position
            )
            // Ignores position; with a single item the stored value is the same either way.
            activity.type = "11"
        }

        public override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /*
    * VERSION spinner listener
    * */
    private class VersionSpinnerListener(
        private val activity: FakeLaunchActivity
    ) : AdapterView.OnItemSelectedListener {
        public override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            Logger2.logInfoNoFile(
                TAG,
                "Version Spinner onItemSelected() position : " + position
            )
            // Stores "01" although the item reads "1", which keeps this part two characters wide.
            activity.version = "01"
        }

        public override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /*
    * SERVICE TYPE spinner listener
    * */
    private class ServiceTypeSpinnerListener(
        private val activity: FakeLaunchActivity
    ) : AdapterView.OnItemSelectedListener {
        public override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            Logger2.logInfoNoFile(
                TAG,
                "Service type Spinner onItemSelected() position : " + position
            )
            activity.serviceType = if (position == 0) "0003" else "0001"
        }

        public override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
