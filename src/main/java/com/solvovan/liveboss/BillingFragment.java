package com.solvovan.liveboss;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** The donate panel: a line of text and a Donate button that starts the purchase. */
public class BillingFragment extends Fragment {

   public BillingFragment() {
      super(R.layout.fragment_billing);
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      view.findViewById(R.id.btn_donate).setOnClickListener(v ->
            MyBillingService.getInstance(requireContext()).buyDonation(requireActivity()));
   }
}
