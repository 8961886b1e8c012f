/*
 * Fills the ride list with one Drivers entry per row: name, distance in Km, time, plate,
 * destinations, and a passenger line whose wording depends on trip type, rider count and the
 * getLab and getDhedig values. Each row has two tap targets: the book button hands the driver's
 * details to the ItemClickListener, and the driver name hands only the driver id to the
 * OnDriverClicked listener. Both listeners are optional and read at tap time, so either may be set
 * before or after binding.
 */
package com.dorrivik.macmiil.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.model.Drivers;
import com.google.firebase.firestore.GeoPoint;

import java.util.List;

public class RideAdapter extends RecyclerView.Adapter<RideAdapter.ViewHolder> {
    private List<Drivers> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private OnDriverClicked driverClickedListener;

    // data is passed into the constructor
    public RideAdapter(Context context, List<Drivers> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_rides, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Drivers driver = mData.get(position);
        holder.tvDriverName.setText(driver.getName());
        holder.tvKm.setText(driver.getDistance()+" Km");
        holder.tvTime.setText(driver.getTime());
        // Both values go to the error log on every bind.
        Log.e("labNo", String.valueOf(driver.getLab()));
        Log.e("DhedigNo", String.valueOf(driver.getDhedig()));
        // Stays empty for a share trip whose rider count is outside 0 to 3, or for a two-rider
        // case that matches none of the inner branches.
        String rideText = "";
        // The comparison is case-sensitive; any trip type other than exactly "share" takes the
        // else branch and hides the destination views.
        if (driver.getTripType().equals("share")){
            // Each branch that changes visibility sets both tvDestinations and iconDest, because
            // holders are recycled and a view hidden for an earlier row stays hidden until shown
            // again; a count above 3 changes neither.
            if (driver.getNoOfRiders()==0){
                rideText = "Qofna Masaarno";
                holder.tvDestinations.setVisibility(View.GONE);
                holder.iconDest.setVisibility(View.GONE);
            }
            else if(driver.getNoOfRiders()==1){
                holder.tvDestinations.setVisibility(View.VISIBLE);
                holder.iconDest.setVisibility(View.VISIBLE);
                rideText = "1 Qof Saaran, Usocdaa";
                // -1 keeps the generic one-rider text; 1 picks the first variant and any other
                // value the second.
                if (driver.getLab()!=-1){
                    if (driver.getLab()==1)
                        rideText = "1 Qof Saaran, Rag ah, Usocdo";
                    else
                        rideText = "1 Qof Saaran, Dumar ah, Usocto";
                }

            }
            else if (driver.getNoOfRiders()==2){
                holder.tvDestinations.setVisibility(View.VISIBLE);
                holder.iconDest.setVisibility(View.VISIBLE);

                if (driver.getLab()!=-1){
                    // Checks run in order: lab 1 with dhedig 1 is the mixed case, lab 1 with
                    // dhedig 0 falls to the second branch, lab 0 with dhedig 1 to the third, and
                    // lab 0 with dhedig 0 matches none, leaving the text empty.
                    if (driver.getLab()==1 && driver.getDhedig()==1)
                        rideText = "2 Qof Saaran, 1 Rag & 1 Dumar ah, Usocodaan";
                    else if (driver.getLab()==2 || (driver.getLab()==1 && driver.getDhedig()==0))
                        rideText = "2 Qof Saaran, Rag ah, Usocodaan";
                    else if(driver.getDhedig()==2 || (driver.getLab()==0 && driver.getDhedig()==1))
                        rideText = "2 Qof Saaran, Dumar ah, Usocodaan";
                }
                else
                    rideText = "2 Qof Saaran, Usocodaan";

            }
            else if (driver.getNoOfRiders()==3) {
                rideText = "3 Qof Saaran, Usocotaana";
                holder.tvDestinations.setVisibility(View.VISIBLE);
                holder.iconDest.setVisibility(View.VISIBLE);
            }
        }
        else{
            rideText = "Gaadiidka Waxa Raaci Doono Adiga kaliga, Ama Dadka kale adiga kula Socda.";
            holder.tvDestinations.setVisibility(View.GONE);
            holder.iconDest.setVisibility(View.GONE);
        }

        holder.tvPassengers.setText(rideText);
        // Set for every row regardless of whether the view is visible.
        holder.tvDestinations.setText(driver.getDestinations());
        holder.tvVehicleInfo.setText("T: " + driver.getPlate());

        holder.btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // driver is the entry captured at bind time, so the tap reports this row's details
                // in the listener's parameter order.
                if (mClickListener != null)
                    mClickListener.onItemClick(driver.getDriverID(),driver.getName(),driver.getPhone(),driver.getPlate(),driver.getVehicleType(),driver.getVehicleColor(),driver.getLocation(),driver.getNoOfRiders());
            }
        });

        // Only the id is sent here, unlike the book button which sends the full set of details.
        holder.tvDriverName.setOnClickListener(v -> {
            if (driverClickedListener!=null){
                driverClickedListener.ondriver(driver.getDriverID());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // convenience method for getting data at click position
    Drivers getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public void setDriverListerner(OnDriverClicked listerner){
        this.driverClickedListener = listerner;
    }
    /**
     * Same parameters in the same order as BosteejoAdapter.BoosteejoClickListener.
     */
    public interface ItemClickListener {
        void onItemClick(String driverId,String driverName,String phone, String driverPlate,String vehicleType,String vehicleColor,GeoPoint driverLocation,int noOfRider);
    }
    public interface OnDriverClicked{
        void ondriver(String driverId);
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView  tvDriverName;
        TextView  tvKm, tvTime;
        Button  btnBook;
        TextView tvVehicleInfo;
        TextView tvPassengers;
        TextView tvDestinations;
        TextView tvFare;
        ImageView iconDest,iconPass;
        ViewHolder(View itemView) {
            super(itemView);
            tvDriverName = itemView.findViewById(R.id.driver_name);
            tvVehicleInfo = itemView.findViewById(R.id.vehicle_info);
            tvKm = itemView.findViewById(R.id.tv_km);
            tvTime = itemView.findViewById(R.id.min_away);
            btnBook = itemView.findViewById(R.id.btn_book);
            tvPassengers =  itemView.findViewById(R.id.tv_passengers);
            tvDestinations = itemView.findViewById(R.id.tv_destinations);
            iconDest  = itemView.findViewById(R.id.icon_destination);
            iconPass = itemView.findViewById(R.id.icon_passengers);
        }
    }





}
