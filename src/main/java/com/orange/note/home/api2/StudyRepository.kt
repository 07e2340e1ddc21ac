/*
 * Gathers study analysis calls on StudyAnalysisApi: ability tabs, knowledge analysis, core
 * literacy and tag analysis, and hard-count sorting. All but getStudyCoreV2 are suspend functions
 * that return the raw NetResponse, so callers must check it. getStudyCoreV2 returns an Rx stream
 * through ResponseTransformer. Every method forwards its map unchanged as request parameters.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.StudyAnalysisApi
import com.orange.note.home.http.model.QueryTabModel
import com.orange.note.home.http.model.StudyAnalysisModel
import com.orange.note.home.http.model.StudyCoreV2Model
import com.orange.note.home.http.model.StudySortModel
import com.orange.note.home.http.model.StudyStudentDetailModel
import com.orange.note.home.http.model.StudyTagV2Model
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class StudyRepository {

    suspend fun fetchQueryTabs(
            paramMap: Map<String, String>
    ): NetResponse<List<QueryTabModel>> {
        return ServiceFactory.create(StudyAnalysisApi::class.java).fetchAbilityTabs(paramMap)
    }

    suspend fun fetchStudyAnalysis(map: Map<String, String>): NetResponse<List<StudyAnalysisModel>> {
        return ServiceFactory.create(StudyAnalysisApi::class.java).fetchKnowledgeListAnalyse(map)
    }

    /**
     * Same result type as fetchStudyAnalysis, but calls fetchKnowledgeAnalyse instead of
     * fetchKnowledgeListAnalyse.
     */
    suspend fun fetchStudyAnalysisList(
            map: Map<String, String>
    ): NetResponse<List<StudyAnalysisModel>> {
        return ServiceFactory.create(StudyAnalysisApi::class.java).fetchKnowledgeAnalyse(map)
    }

    /**
     * The only non-suspend method here; its result comes through the Observable, not a
     * NetResponse.
     */
    fun getStudyCoreV2(map: Map<String, String>): Observable<StudyCoreV2Model> {
        return ServiceFactory.create(StudyAnalysisApi::class.java)
                .fetchCoreLiteracyAnalyse(map)
                .compose(ResponseTransformer())
    }

    suspend fun fetchStudySort(map: Map<String, String>): NetResponse<StudySortModel> {
        return ServiceFactory.create(StudyAnalysisApi::class.java).fetchHardCountSort(map)
    }

    /**
     * Calls fetchStudentHardCountSort rather than fetchHardCountSort, and yields
     * StudyStudentDetailModel instead of StudySortModel.
     */
    suspend fun fetchStudentDetail(
            map: Map<String, String>
    ): NetResponse<StudyStudentDetailModel> {
        return ServiceFactory.create(StudyAnalysisApi::class.java).fetchStudentHardCountSort(map)
    }

    suspend fun fetchStudyTagV2(map: Map<String, String>): NetResponse<StudyTagV2Model> {
        return ServiceFactory.create(StudyAnalysisApi::class.java).fetchCoreTagAnalyse(map)
    }
}
