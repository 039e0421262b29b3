/*
 * Serializable login state, an admin id plus a login timeout, with Lombok accessors and a builder.
 */
package cn.com.talrevex.single.sign.on.client.domain.dto;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class LoginStateDto implements Serializable {

	private Long adminId;
	private Integer loginTimeout;
}
