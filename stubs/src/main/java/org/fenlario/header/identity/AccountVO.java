// Stands in for the host: an account and its password.
package org.fenlario.header.identity;

import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class AccountVO extends ResourceVO {
    private String name;
    private String password;
}
