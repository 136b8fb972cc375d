/*
 * Builds CustomerService tag calls through ApiManager and turns their arguments into string maps
 * used as request bodies. Each method returns the Observable and leaves subscribing to
 * TagPresenter.
 */
package com.garsavia.dtrcrm.tag

import com.garsavia.dtrcrm.bean.tag.TagBean
import com.garsavia.dtrcrm.network.ApiManager
import com.garsavia.dtrcrm.network.CustomerService
import com.garsavia.framework.response.BaseResponse
import io.reactivex.rxjava3.core.Observable

class TagRepository {
    
    fun listTags(): Observable<BaseResponse<List<TagBean>>> {
        return ApiManager.getInstance().createService(CustomerService::class.java).getTagList()
    }

    fun updateTag(id: String, name: String): Observable<BaseResponse<Any>> {
        // For example, updateTag("12", "VIP") sends {"id":"12","name":"VIP"}; addTag and deleteTag
        // send only the name or only the id.
        val body: Map<String, String> = hashMapOf("id" to id, "name" to name)
        return ApiManager.getInstance().createService(CustomerService::class.java).updateTag(body)
    }

    fun addTag(tagName: String): Observable<BaseResponse<Any>> {
        val body: Map<String, String> = hashMapOf("name" to tagName)
        return ApiManager.getInstance().createService(CustomerService::class.java).addTag(body)
    }

    fun deleteTag(id: String): Observable<BaseResponse<Any>> {
        val body: Map<String, String> = hashMapOf("id" to id)
        return ApiManager.getInstance().createService(CustomerService::class.java).deleteTag(body)
    }
}
