/*
 * A Spring Data repository for DetailInfo with one derived range query.
 */
package kd.ebg.receipt.common.model.repository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import kd.ebg.receipt.common.model.DetailInfo;

public interface DetailInfoRepository extends JpaRepository<DetailInfo, Long> {

    /**
     * Between includes both ends, so start equal to end returns that single day.
     */
    List<DetailInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate start, LocalDate end);
}
