package com.oh.app.module.extremeday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.oh.app.databinding.FragmentExtremeBinding
import com.oh.app.repositories.weather.AlarmData

// One alarm's page: its title and text.
class ExtremeFragment : Fragment() {

    var alarmData: AlarmData? = null
    var sourceTag: String = ""
    private var binding: FragmentExtremeBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentExtremeBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // Shows the alarm once the page has its view.
    fun refreshView() {
        val binding = binding ?: return
        binding.tvTitle.text = alarmData?.title
        binding.tvContent.text = alarmData?.content
    }
}
