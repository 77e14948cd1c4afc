/*
 * A compound form view for one address. It inflates its layout into itself, fills a spinner with
 * address types and records the chosen type in tipo through the selection callbacks. bindView
 * pushes an existing address into the widgets. getAddress validates the first line through
 * checkAddres1 and builds a new address from the text fields and tipo.
 */
package com.evvivan.vika.Models;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivan.vika.R;

/**
 * Custom View for address fields
 */
public class AddressField extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private Context context;
    private EditText et_address1;
    private EditText et_address2;
    private TextView tv_direccion;
    private Spinner sp_address;
    private User.Address address;
    private View section;
    /**
     * Holds the type that getAddress copies into a new address; it stays empty until the spinner
     * reports a selection or reports that nothing is selected.
     */
    private String tipo = "";

    public AddressField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public AddressField(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AddressField(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {

        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below can find them; the returned view is the root itself.
        section = inflate(getContext(), R.layout.address_field, this);

        et_address1 = findViewById(R.id.et_address1);
        et_address2 = findViewById(R.id.et_address2);
        sp_address = findViewById(R.id.sp_address);
        tv_direccion = findViewById(R.id.tv_direccion);

        // Spinner tipo de dirección
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.adress_type, android.R.layout.simple_spinner_item);
        // The position of each entry in the adress_type array is what onItemSelected maps to a
        // type, so entry 0 must be the home type and entry 1 the office type.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_address.setAdapter(adapter);
        sp_address.setOnItemSelectedListener(this);
    }

    /**
     * Binds the view to an address
     *
     * @param address to be displayed
     */
    public void bindView(User.Address address) {
        // Fills an empty form from existing data. The second line is only written when it is
        // non-null, so a null leaves whatever text the field already had.
        et_address1.setText(address.getDireccionUno());
        if (address.getDireccionDos() != null) {
            et_address2.setText(address.getDireccionDos());
        }
        // A type other than CASA or OFICINA leaves the spinner where it was. When the position
        // does change, the listener then updates tipo.
        if (address.getTipo().equals("CASA"))
            sp_address.setSelection(0);
        else if (address.getTipo().equals("OFICINA"))
            sp_address.setSelection(1);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions other than 0 and 1 leave tipo unchanged.
        if (position == 0) {
            tipo = "CASA";
        }
        if (position == 1) {
            tipo = "OFICINA";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first type when the spinner reports no selection.
        tipo = "CASA";
    }

    // Check that the required first address line is filled in
    public boolean checkAddres1() {
        // Trimming makes a field that holds only spaces count as empty. The empty error text only
        // marks the field, and the length is computed again for the return value.
        if (et_address1.getText().toString().trim().length() <= 0)
            et_address1.setError("");
        return et_address1.getText().toString().trim().length() > 0;
    }

    // Returns the entered address, or null if the first line is empty
    public User.Address getAddress() {
        // Both lines are stored untrimmed. An empty second line is stored as an empty string, not
        // as null.
        if (checkAddres1()) {
            User.Address enteredAddress = new User.Address();
            enteredAddress.setDireccionUno(et_address1.getText().toString());
            enteredAddress.setDireccionDos(et_address2.getText().toString());
            enteredAddress.setTipo(tipo);
            return enteredAddress;
        }
        return null;
    }

    // Set view position
    public void setPosition(int position) {
        // For example, position 2 gives the direccion string resource, then a space, then "2".
        tv_direccion.setText(context.getString(R.string.direccion) + " " + position);
    }
}
